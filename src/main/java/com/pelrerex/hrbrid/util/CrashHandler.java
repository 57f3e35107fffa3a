/*
 * Keeps one process-wide uncaught-exception handler that writes a crash report file and then
 * passes the exception on. init must run first: it stores the context used for the version line
 * and remembers the default handler that was there, so the chain continues. uncaughtException
 * calls saveCrash and catches anything it throws, so a failed write never hides the original
 * crash.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.os.Build;

import com.pelrerex.hrbrid.constant.BinatoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to BASE_DIR/log/crash_&lt;time&gt;.txt, then hands it to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly, so getInstance always returns this one object.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself stops a second init from chaining the handler to itself, which would
        // recurse without end.
        if (current != this) {
            previousHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            saveCrash(t, e);
        } catch (Throwable err) {
            // A failed mkdirs shows up here, since opening the file then throws.
            LogUtil.e(TAG, "saving the crash failed: " + err);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        } else {
            // With no earlier handler the trace only goes to standard error.
            e.printStackTrace();
        }
    }

    private void saveCrash(Thread t, Throwable e) throws Exception {
        File dir = new File(BinatoneConfig.BASE_DIR + "/log");
        dir.mkdirs();
        Date now = new Date();
        // The name has one-second resolution, so crashes within the same second get the same file
        // name.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".txt";
        try (PrintWriter out = new PrintWriter(new FileOutputStream(new File(dir, name)))) {
            out.println("time: " + now);
            out.println("app: " + (context == null ? "" : SleepUtil.getVerName(context) + " (" + SleepUtil.getVerCode(context) + ")"));
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            out.println("thread: " + t.getName());
            e.printStackTrace(out);
        }
    }
}
