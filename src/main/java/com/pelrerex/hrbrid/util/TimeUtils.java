/*
 * Small helpers for the device clock format and the current offset from UTC in hours.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

    public static boolean is24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static float getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance();
        // Raw offset plus the daylight-saving offset in effect now, in milliseconds; 19800000 ms
        // gives 5.5 hours.
        int timeZoneOffset = timeZone.getRawOffset() + calendar.get(Calendar.DST_OFFSET);
        float timeArea = timeZoneOffset / 1000.0F / 60 / 60;
        // The int cast truncates toward zero to two decimals, so 5.75 stays 5.75 and -3.5 stays
        // -3.5.
        timeArea = ((int) (timeArea * 100)) / 100f;
        return timeArea;
    }

}
