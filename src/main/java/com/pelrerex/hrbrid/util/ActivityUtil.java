package com.pelrerex.hrbrid.util;

import android.app.Activity;

/**
 * Activity helpers.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * False for null, and for an activity that is finishing or already destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
