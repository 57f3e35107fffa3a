// Stand-in for the sleep-device SDK: the sleep report computed from one night (sent to the page as JSON).
package com.pelrerex.sdk.core.heartbreath.domain;

public class Analysis {
    private int avgHeartRate;
    private int avgBreathRate;
    /** Minutes. */
    private int duration;
    /** Minutes. */
    private int asleepTime;
    /** 1 = long enough for a report. */
    private byte reportFlag;
    private int algorithmVer;
    private String date;
    private short year;
    private byte month;

    public Analysis(int avgHeartRate, int avgBreathRate, int duration, int asleepTime, byte reportFlag, int algorithmVer) {
        this.avgHeartRate = avgHeartRate;
        this.avgBreathRate = avgBreathRate;
        this.duration = duration;
        this.asleepTime = asleepTime;
        this.reportFlag = reportFlag;
        this.algorithmVer = algorithmVer;
    }

    public byte getReportFlag() {
        return reportFlag;
    }

    public int getAlgorithmVer() {
        return algorithmVer;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public void setMonth(byte month) {
        this.month = month;
    }
}
