/*
 * Singleton that init installs as the process-wide uncaught-exception handler; it logs each crash
 * and then passes it to the handler it replaced.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.util.Log;

/**
 * Writes an uncaught exception to the SDK log, then hands it on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Guards against a second init: without it defaultHandler would become this handler
        // itself, and each crash would loop back into it.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            MyLog.e("CrashHandler", thread.getName() + " " + Log.getStackTraceString(ex));
        } catch (RuntimeException e) {
            // If logging itself fails, Log.e is the fallback, and the crash is still passed on
            // below.
            Log.e("CrashHandler", "log failed", e);
        }
        // With no previous handler, the exception goes no further than the log.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
