/*
 * One command frame from JS: frame and message type bytes plus a payload that the JSON carries as
 * an array of numbers.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * One command frame for the connected device.
 */
public class DeviceOperReqData extends BaseDeviceReqData {
    private byte frameType;
    private byte messageType;
    private byte[] payload;
    /** Seconds. */
    private int timeout;

    public byte getFrameType() {
        return frameType;
    }

    public byte getMessageType() {
        return messageType;
    }

    public byte[] getPayload() {
        // Returns the parsed array itself, not a copy.
        return payload;
    }

    public int getTimeout() {
        return timeout;
    }
}
