// Stand-in for the push service SDK: records calls in public static fields, no network.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static boolean inited;
    public static boolean debugMode;
    public static int badge;
    public static String alias;
    public static Set<String> tags;

    public static void init(Context context) {
        inited = true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setBadgeNumber(Context context, int number) {
        badge = number;
    }

    /**
     * Only keeps the value, with no server call and no result callback, unlike the real push SDK.
     */
    public static void setAlias(Context context, int sequence, String value) {
        alias = value;
    }

    public static void setTags(Context context, int sequence, Set<String> values) {
        tags = values == null ? null : new HashSet<>(values);
    }
}
