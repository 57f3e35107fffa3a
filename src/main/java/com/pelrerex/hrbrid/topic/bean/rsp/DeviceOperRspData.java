/*
 * The device's reply to a command: its message type and payload values, set by the caller and
 * serialized by field name.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * The device's answer to a command.
 */
public class DeviceOperRspData extends ResponseData {
    private byte messageType;
    private short[] payload;

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public void setPayload(short[] payload) {
        this.payload = payload;
    }
}
