// Stand-in for the sleep-device SDK's log switch: the stand-in SDK classes log through it.
package com.pelrerex.sdk.util;

import android.util.Log;

public class SdkLog {
    public static boolean enabled;

    public static void setLogEnable(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
