/*
 * A frame the device sent unasked, tagged with the sending device's type and name, plus its
 * message type and data values as shorts.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * A frame the device sent on its own.
 */
public class DevicePostData extends ResponseData {
    private short deviceType;
    private String deviceName;
    private byte messageType;
    private short[] data;

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public void setData(short[] data) {
        this.data = data;
    }
}
