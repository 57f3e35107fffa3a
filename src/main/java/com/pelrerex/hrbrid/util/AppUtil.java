/*
 * Static Android helpers: version lookups, hex formatting, a device ID, storage and service
 * checks, and the top inset for a browser view. getBrowsHeight first asks hasNotchScreen, which
 * combines a system property read through getInt, vendor reflection and feature checks, and the
 * platform DisplayCutout. It then picks a height from whichever check matches and falls back to
 * the status bar height. The vendor checks use the application singleton's context instead of a
 * caller's, and reflection failures are caught and turned into defaults (false, 0 or {0, 0}) or
 * ignored.
 */
package com.pelrerex.hrbrid.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pelrerex.hrbrid.BinatoneApplication;

import java.lang.reflect.Method;
import java.util.List;

/**
 * <p/>
 * 应用相关工具类
 */
public class AppUtil {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    /**
     * Default NOTCH FLAG.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    //vivo 是否带圆角屏
    public static final int VIVO_FILLET = 0x00000008;
    //vivo 是否是刘海屏
    public static final int VIVO_NOTCH = 0x00000020;

    /**
     * Description： 是否在主线程
     */
    public static boolean isOnMainThread() {
        // Compares the main looper's thread with the current one by identity, so it is true only
        // on the UI thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Description： 获取应用版本名称
     */
    public static String getVerName(Context context) {
        // Stays "" when the lookup throws, because the empty catch discards any exception.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return verName;
    }

    /**
     * Description： 获取应用版本号
     */
    public static int getVerCode(Context context) {
        // Stays -1 when the package is not found; only NameNotFoundException is caught, so other
        // exceptions propagate.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * Masking with 0xFF turns a signed byte such as -1 into 255, formatted "ff", and 10 becomes
     * "0a"; a null array gives an empty array.
     */
    public static String[] byteArrTo16Radix(byte bt[]) {
        int len = bt == null ? 0 : bt.length;
        String rt[] = new String[len];
        for (int i = 0; i < len; i++) {
            int k = bt[i] & 0x000000FF;
            rt[i] = String.format("%02x", k);
        }

        return rt;
    }


    /**
     * Description： 获取浏览器高度
     * 因为有些手机有刘海,故对其进行适配
     * (1)华为手机没有提供方法,所以通过反射方式获取
     * (2)vivo
     * (3)oppo
     * (4)第三方开发商,ro.miui.notch==1:表示该型号拥有刘海,该值为0时没有刘海
     * (5)Android的标准模式
     */
    public static int getBrowsHeight(Context context) {
        // The notch branch runs only when some notch check is true and the notch property is not
        // 1. getInt returns 0 on other brands, so those devices enter whenever another check finds
        // a notch, while a device whose property is 1 goes straight to the status bar height.
        if (hasNotchScreen(context) && getInt("ro.miui.notch", context) != 1) {
            int[] notchSize;

            if (hasNotchAtHuawei()) {
                notchSize = getNotchSize(context);
                // A height of zero or less falls through to the status bar height, including the
                // {0, 0} that getNotchSize returns on failure.
                if (notchSize[1] > 0) {
                    return notchSize[1];
                }
            } else if (hasNotchAtOPPO()) {
                // A fixed 80, not passed through display metrics, unlike the 27dp case below.
                return 80;
            } else if (hasNotchAtVivo()) {
                // Converts 27dp with the display density and truncates, e.g. 27 * 3.0 = 81 at
                // density 3.0.
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.0F, context.getResources().getDisplayMetrics());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On API 28+ the cutout's safe top inset is used; a null cutout falls through
                    // to the status bar height.
                    DisplayCutout displayCutout = getDisplayCutout(context);
                    if (displayCutout != null) {
                        return displayCutout.getSafeInsetTop();
                    }
                }
            }
        }
        return getStatusBarHeight(context);
    }


    /**
     * Description： 华为方案的刘海尺寸（根据反射获取）
     */
    public static int[] getNotchSize(Context context) {
        // Stays {0, 0} unless the reflected call succeeds; getBrowsHeight reads index 1 of the
        // result as the height.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            // Any Throwable, such as the class being absent on the device, yields a fresh {0, 0}.
            return new int[]{0, 0};
        }

        return ret;
    }

    /**
     * Description： 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen "status_bar_height" by name; a missing resource gives id 0
        // and a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Description：是否带有“刘海”的屏幕
     */
    public static boolean hasNotchScreen(Context context) {
        // Evaluates left to right and stops at the first true check, so the property is read first
        // and DisplayCutout is consulted only when every vendor check is false.
        return getInt("ro.miui.notch", context) == 1 || hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo() || getDisplayCutout(context) != null;
    }


    /**
     * Description： Android P及以上获取屏幕缺口信息,没有时返回null
     */
    public static DisplayCutout getDisplayCutout(Context context) {
        DisplayCutout displayCutout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only a view attached to a window has insets: the activity's decor view.
            View rootView = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : new View(context);
            WindowInsets insets = rootView.getRootWindowInsets();
            // The insets are null while the view is unattached, so a non-Activity context always
            // gets a null cutout here.
            displayCutout = insets != null ? insets.getDisplayCutout() : null;
        } else {
            displayCutout = null;
        }
        return displayCutout;
    }


    /**
     * Reads an integer system property through SystemProperties.getInt via reflection, with 0 as
     * the default; other brands get 0 without any read, and a reflection error prints a stack
     * trace and returns 0.
     */
    public static int getInt(String key, Context context) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String(key);
                // Reflection takes boxed arguments; this 0 is what the property read returns when
                // the key is unset.
                params[1] = new Integer(0);
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Description：华为刘海屏
     */
    public static boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            // Takes the application singleton's context, so no caller context is needed; if
            // getInstance returned null, the resulting exception would be caught by the Throwable
            // handler and leave false.
            Context context = BinatoneApplication.getInstance().getApplicationContext();
            ClassLoader cl = context.getClassLoader();

            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * Description：vivo刘海屏
     */
    public static boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            Context context = BinatoneApplication.getInstance().getApplicationContext();
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            // The result is cast to boolean, so a null return would throw inside the try and leave
            // ret false.
            ret = (boolean) isFeatureSupport.invoke(FtFeature, VIVO_NOTCH);
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * Description： oppo刘海屏
     */
    public static boolean hasNotchAtOPPO() {
        // Unlike the two reflective checks this has no try block, so any exception here propagates
        // to hasNotchScreen and getBrowsHeight.
        Context context = BinatoneApplication.getInstance().getApplicationContext();
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Description： 是否是小米手机
     */
    public static boolean isXiaomi() {
        // A case-insensitive brand match; only this decides whether getInt reads the property at
        // all.
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            return true;
        }
        return false;
    }


    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {  //华为设置全屏不遮挡刘海区域显示
        if (null == window)
            return;

        // The attributes object is wrapped by the reflected LayoutParamsEx and flagged through it;
        // any exception, such as the class being absent, is ignored.
        WindowManager.LayoutParams attr = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(attr);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);//全屏显示时允许应用显示到耳朵区域
        } catch (Exception e) {
        }
    }

    /**
     * Description： 获取本应用程序UUID
     */
    public static String getUUID(Context context) {
        // ANDROID_ID and Build.SERIAL are concatenated before StringUtil.md5; a null ANDROID_ID
        // becomes the text "null" in that concatenation.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = androidID + Build.SERIAL;
        return StringUtil.md5(id);//Md5加密
    }


    /**
     * Description： 判断手机存储卡是否存在
     *
     * @return true表示存在，false表示不存在
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isServiceRunning(Context context, String className) {
        // A null or empty name returns false before any system service is queried.
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        // Only the first 500 running services are examined, and a match must equal the fully
        // qualified class name exactly.
        int size = 500;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> servicesList = activityManager.getRunningServices(size);

        int count = 0;
        // A null list leaves count at 0, so the loop is skipped and the result is false.
        if (servicesList != null) {
            count = servicesList.size();
        }

        for (int i = 0; i < count; i++) {
            RunningServiceInfo si = servicesList.get(i);
            if (si.service.getClassName().toString().equals(className)) {
                return true;
            }

        }

        return false;
    }


}
