// Stand-in for the sleep-device SDK's time helper.
package com.pelrerex.sdk.util;

import java.util.TimeZone;

public class TimeUtil {

    /** The local zone's current offset from UTC in seconds (daylight saving included). */
    public static int getTimeZoneSecond() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
