package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Upgrade packet frames to send to the device one by one.
 */
public class DeviceUpgradeReqData extends BaseDeviceReqData {
    private byte messageType;
    private byte frameType;
    private byte[][] datas;

    public byte getMessageType() {
        return messageType;
    }

    public byte getFrameType() {
        return frameType;
    }

    public byte[][] getDatas() {
        return datas;
    }
}
