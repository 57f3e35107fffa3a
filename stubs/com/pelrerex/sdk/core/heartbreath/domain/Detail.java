// Stand-in for the sleep-device SDK: one night's per-record values (sent to the page as JSON).
package com.pelrerex.sdk.core.heartbreath.domain;

public class Detail {
    private int[] heartRate;
    private int[] breathRate;
    /** Per record: 1 = asleep. */
    private int[] status;
    private int[] statusValue;

    public int[] getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int[] heartRate) {
        this.heartRate = heartRate;
    }

    public int[] getBreathRate() {
        return breathRate;
    }

    public void setBreathRate(int[] breathRate) {
        this.breathRate = breathRate;
    }

    public int[] getStatus() {
        return status;
    }

    public void setStatus(int[] status) {
        this.status = status;
    }

    public void setStatusValue(int[] statusValue) {
        this.statusValue = statusValue;
    }
}
