package com.pelrerex.hrbrid.util;

import android.content.Context;

import com.pelrerex.hrbrid.BuildConfig;

/**
 * App version helpers.
 */
public class SleepUtil {

    /**
     * The app's versionCode, or BuildConfig.VERSION_CODE when the package manager has none.
     */
    public static int getVerCode(Context context) {
        try {
            int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (code > 0) {
                return code;
            }
        } catch (Exception e) {
            LogUtil.e("SleepUtil", "getVerCode: " + e);
        }
        return BuildConfig.VERSION_CODE;
    }

    /**
     * The app's versionName, or BuildConfig.VERSION_NAME when the package manager has none.
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null && !name.isEmpty()) {
                return name;
            }
        } catch (Exception e) {
            LogUtil.e("SleepUtil", "getVerName: " + e);
        }
        return BuildConfig.VERSION_NAME;
    }
}
