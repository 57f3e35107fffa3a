// Stand-in for the push service SDK's data-collection consent switch: records the values, no network.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static boolean auth;
    public static boolean autoWakeup;

    public static void setAuth(Context context, boolean value) {
        auth = value;
    }

    public static void enableAutoWakeup(Context context, boolean value) {
        autoWakeup = value;
    }
}
