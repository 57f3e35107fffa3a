package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.util.Log;

import com.pelrerex.hrbrid.constant.BinatoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log. BinatoneConfig is only touched inside saveJsLog: its static init needs the application.
 */
public class LogUtil {

    private static final String TAG = "hrbrid";

    private static boolean logEnable = true;

    /** Guards the H5 log file and its date format. */
    private static final Object JS_LOG_LOCK = new Object();
    private static final SimpleDateFormat JS_LOG_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void log(String msg) {
        if (logEnable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            Log.e(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    /** A temporary diagnostic message. */
    public static void logTemp(String msg) {
        if (logEnable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    /**
     * Appends "time [level] module: msg" to BASE_DIR/log/h5Log.txt (the file request/network/uploadLog
     * sends) while the H5 page has turned logging on (key_log_config "true" in the h5_data preferences).
     */
    public static void saveJsLog(Context ctx, String level, String module, String msg) {
        if (ctx == null || !"true".equals(ctx.getSharedPreferences("h5_data", Context.MODE_PRIVATE)
                .getString("key_log_config", ""))) {
            return;
        }
        synchronized (JS_LOG_LOCK) {
            File dir = new File(BinatoneConfig.BASE_DIR + "/log");
            dir.mkdirs();
            String line = JS_LOG_DATE.format(new Date()) + " [" + level + "] " + module + ": " + msg + "\n";
            try (OutputStream out = new FileOutputStream(new File(dir, "h5Log.txt"), true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e(TAG, "saveJsLog: " + e);
            }
        }
    }
}
