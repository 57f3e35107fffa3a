/*
 * Adjusts an activity's window flags and decor system UI bits so content can lie under the status
 * bar, and sets the bar's colour and icon shade. Each method acts on the window as it is at the
 * time of the call.
 */
package com.pelrerex.hrbrid.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers (API 21+).
 */
public class StatusBarUtil {

    /**
     * Sets fitsSystemWindows on the activity's content view.
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame gets the flag, which is the activity's own
        // layout root; before a layout is set, nothing happens.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    /**
     * Lets the content draw behind a transparent status bar.
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared because it draws its own scrim.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on for the window to paint the status bar
        // colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // OR-ing keeps the existing visibility bits. The two layout flags let the content extend
        // under the status bar and keep its insets stable when bars toggle.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons (dark = true) or light ones. False when the platform cannot (below API 23).
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // LIGHT_STATUS_BAR asks for dark icons, so dark=true sets that bit and false clears only
        // that bit.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * The colour shows only where the window draws system bar backgrounds, as setTranslucentStatus
     * arranges.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
