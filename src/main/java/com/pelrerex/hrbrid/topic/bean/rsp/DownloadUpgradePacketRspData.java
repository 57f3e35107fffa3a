package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Content of a downloaded upgrade packet.
 */
public class DownloadUpgradePacketRspData extends ResponseData {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }
}
