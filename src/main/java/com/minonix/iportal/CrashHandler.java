/*
 * Installs itself as the process-wide uncaught exception handler while keeping the one it
 * replaces. It writes a report file for each crash, then passes the exception to the earlier
 * handler so normal termination still happens. saveLog builds the report from the time, app
 * version, device model, SDK level and stack trace. Without init having supplied a context, the
 * version line is left out.
 */
package com.minonix.iportal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.minonix.iportal.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions (and errors handed to {@link #saveLog}) to files under
 * {@code FileUtil.PERSONAL_PATH/crash/}; WelcomeActivity uploads and deletes them at the next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Eager singleton, so every caller shares one context and one saved handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // The earlier handler is kept before being replaced so each crash still reaches it
        // afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveLog(ex);
        // With no earlier handler, nothing else runs after the file is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Writes one crash file; returns its name, or null when it could not be written. */
    public String saveLog(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        sb.append("time=").append(time).append('\n');
        // Package info is optional. A failure to read it is only logged and the report goes on
        // without it.
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sb.append("versionName=").append(info.versionName).append('\n');
            } catch (Exception e) {
                Log.e(TAG, "no package info", e);
            }
        }
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        sb.append(trace);

        // A millisecond timestamp keeps names distinct, so earlier reports are not overwritten
        // unless two land in the same millisecond.
        String fileName = "crash-" + System.currentTimeMillis() + ".log";
        File dir = new File(FileUtil.PERSONAL_PATH + "/crash/");
        // Any exception while creating the folder or writing is logged, and null is returned.
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The writer is closed in finally so a failed write does not leave the file open.
            FileWriter writer = new FileWriter(new File(dir, fileName));
            try {
                writer.write(sb.toString());
            } finally {
                writer.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
            return null;
        }
    }
}
