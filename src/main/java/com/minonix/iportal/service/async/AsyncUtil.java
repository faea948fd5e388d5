/*
 * Runs background tasks on one process-wide cached thread pool, which creates threads as needed
 * and reuses idle ones. Hands work to the main thread through a Handler on the main looper that is
 * created on first use.
 */
package com.minonix.iportal.service.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work on a shared thread pool, and hand-over to the main thread.
 */
public class AsyncUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs the task now when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }
}
