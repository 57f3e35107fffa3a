// Stand-in for the sleep-device SDK: the header of one night's record (sent to the page as JSON).
package com.pelrerex.sdk.core.heartbreath.domain;

public class Summary {
    private String deviceId;
    /** Epoch seconds. */
    private int startTime;
    /** UTC offset in seconds. */
    private int timezone;
    /** Seconds per record. */
    private int timeStep;
    private int recordCount;
    private byte stopMode;
    private short source;
    private short deviceType;
    private byte reportFlag;
    private int arithmeticVer;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getTimeStep() {
        return timeStep;
    }

    public void setTimeStep(int timeStep) {
        this.timeStep = timeStep;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setStopMode(byte stopMode) {
        this.stopMode = stopMode;
    }

    public void setSource(short source) {
        this.source = source;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public void setReportFlag(byte reportFlag) {
        this.reportFlag = reportFlag;
    }

    public void setArithmeticVer(int arithmeticVer) {
        this.arithmeticVer = arithmeticVer;
    }
}
