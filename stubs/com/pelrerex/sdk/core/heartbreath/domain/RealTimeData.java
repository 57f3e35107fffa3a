// Stand-in for the sleep-device SDK: real-time monitoring data pushed by the device.
package com.pelrerex.sdk.core.heartbreath.domain;

public class RealTimeData {
    private final int sleepFlag;

    public RealTimeData(int sleepFlag) {
        this.sleepFlag = sleepFlag;
    }

    /** 1 = asleep. */
    public int getSleepFlag() {
        return sleepFlag;
    }
}
