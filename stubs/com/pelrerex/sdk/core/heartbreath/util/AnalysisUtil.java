// Stand-in for the sleep-device SDK's sleep-report algorithm: a plain computation from the record.
package com.pelrerex.sdk.core.heartbreath.util;

import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.manager.DeviceType;

public class AnalysisUtil {
    public static final int ALGORITHM_VER = 1;
    /** Nights shorter than this (minutes) give no report. */
    public static final int MIN_REPORT_MINUTES = 180;

    /**
     * Averages of the non-zero heart and breath rates, duration from recordCount * timeStep, asleep
     * time from the records whose status is 1. Sex and device type do not change this computation.
     */
    public static Analysis analysData(Summary summary, Detail detail, int sex, DeviceType type) {
        int duration = summary.getRecordCount() * summary.getTimeStep() / 60;
        int asleep = 0;
        int[] status = detail.getStatus();
        if (status != null) {
            for (int s : status) {
                if (s == 1) {
                    asleep++;
                }
            }
        }
        asleep = asleep * summary.getTimeStep() / 60;
        byte reportFlag = (byte) (duration >= MIN_REPORT_MINUTES ? 1 : 0);
        return new Analysis(average(detail.getHeartRate()), average(detail.getBreathRate()), duration, asleep,
                reportFlag, ALGORITHM_VER);
    }

    private static int average(int[] values) {
        long sum = 0;
        int n = 0;
        if (values != null) {
            for (int v : values) {
                if (v != 0) {
                    sum += v;
                    n++;
                }
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }
}
