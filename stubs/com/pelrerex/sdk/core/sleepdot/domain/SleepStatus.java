// Stand-in for the sleep-device SDK: sleep status pushed by the device.
package com.pelrerex.sdk.core.sleepdot.domain;

public class SleepStatus {
    private final int sleepStatus;

    public SleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    /** 1 = asleep. */
    public int getSleepStatus() {
        return sleepStatus;
    }
}
