package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Address of a device upgrade packet.
 */
public class DownloadUpgradePacketReqData {
    private String url;

    public String getUrl() {
        return url;
    }
}
