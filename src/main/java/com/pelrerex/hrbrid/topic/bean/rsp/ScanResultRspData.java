package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * One device found by a scan, or the end of the scan.
 */
public class ScanResultRspData extends ResponseData {
    /** 0 device found, 1 scan finished. */
    private byte type;
    private long timestamp;
    private String deviceName;

    public void setType(byte type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
