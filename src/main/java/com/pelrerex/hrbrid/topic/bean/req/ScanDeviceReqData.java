package com.pelrerex.hrbrid.topic.bean.req;

/**
 * How long to scan for devices.
 */
public class ScanDeviceReqData {
    /** Seconds. */
    private int timeout;

    public int getTimeout() {
        return timeout;
    }
}
