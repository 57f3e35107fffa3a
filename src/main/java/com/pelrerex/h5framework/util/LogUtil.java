/*
 * Writes messages to logcat and appends timestamped lines to files on external storage, with both
 * paths gated by the shared static logEnable switch. The log directory is fixed when the class
 * loads. getCaller returns a text dump of the current call stack, which a caller can pass to log
 * or saveLog.
 */
package com.pelrerex.h5framework.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    private static String TAG = "h5framework";

    public static boolean logEnable = true;

    /**
     * Built once from the initial tag, so setLogEnable(enable, tag) changes only the logcat tag.
     * Saved files stay in <external storage>/h5framework/log.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/" + TAG + "/log";

    // 日志输出参考类SimpleDateFormat，可自行更改

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TIME = new SimpleDateFormat("yyyy_MM_dd").format(new Date());

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setLogEnable(boolean enable, String tag) {
        logEnable = enable;
        TAG = tag;
    }

    public static void log(Object message) {
        if (!logEnable) {
            return;
        }
        // Every message is logged at error level. A null message throws NullPointerException from
        // toString.
        Log.e(TAG, message.toString());
    }

    public static boolean saveLog(String logFile, String message) {
        if (!logEnable) {
            return false;
        }
        try {
            File dir = new File(LOG_DIR);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return false;
                }
            }
            File file = new File(dir, logFile);
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                // Each entry becomes "yyyy-MM-dd HH:mm:ss|message" followed by CRLF and is
                // appended to the file. The bytes are encoded in the platform default charset.
                message = DATE_FORMAT.format(new Date()) + "|" + message;
                fos.write(message.getBytes());
                fos.write("\r\n".getBytes());
                fos.flush();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // False is returned when logging is off, when the directory cannot be created, or when
        // opening or writing the file fails.
        return false;
    }

    public static void eThrowable(String message, String flag) {
        if (!logEnable) {
            return;
        }
    }

    public static String getCaller() {
        StringBuilder builder = new StringBuilder();
        // The first frame is getCaller itself, followed outward by each caller. Each frame is
        // written on its own line as class.method:line.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                builder.append(elements[i].getClassName() + ".");
                builder.append(elements[i].getMethodName() + ":");
                builder.append(elements[i].getLineNumber() + "\n");
            }
        }
        return builder.toString();
    }
}
