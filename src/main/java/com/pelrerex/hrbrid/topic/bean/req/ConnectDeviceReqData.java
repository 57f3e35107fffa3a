/*
 * Parameters of a connect request, filled only by Gson because there are no setters. An absent
 * timeout or protocol type stays 0.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Which device to connect and how.
 */
public class ConnectDeviceReqData extends BaseDeviceReqData {
    private short deviceType;
    private String deviceName;
    private byte protocolType;
    /** Seconds. */
    private int timeout;

    public short getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte getProtocolType() {
        return protocolType;
    }

    public int getTimeout() {
        return timeout;
    }
}
