package com.pelrerex.hrbrid.util;

import com.pelrerex.hrbrid.common.bean.VersionInfo;

/**
 * State shared across the app.
 */
public class GlobalInfo {

    /** The app's current and newest versions; CheckUpdateUtil fills it in place. */
    public static VersionInfo appVerInfo = new VersionInfo();

    /** True while an app upgrade download is running. */
    public static boolean APP_IS_UPGRADE = false;
}
