/*
 * Drives timed auto-scrolling for one page indicator through static state. init binds a Handler to
 * the indicator, start posts a self-repeating task that sends a message with what=1 every
 * SCROLL_TIME seconds, and stop flags that task so its next run exits.
 */
package com.minonix.iportal.util;

import android.os.Handler;
import android.os.Message;

import com.viewpagerindicator.RoundCirclePageIndicator;

/**
 * 圆圈滚动工具
 */
public class AutoScrollUtil {
    public static int SCROLL_TIME = 10;

    private static Task task;

    private static Handler handler;

    public static RoundCirclePageIndicator MINDICATOR;

    public static void init(RoundCirclePageIndicator indicator) {
        // Passing the same indicator again does nothing, while a new one first tears down the old
        // task and handler.
        if (MINDICATOR != indicator) {
            destory();
            MINDICATOR = indicator;
            handler = new RoundHandler(indicator);
        }
    }

    public static void destory() {
        stop();
        handler = null;
    }

    public static void stop() {
        if (task != null) {
            // The runnable stays queued in the handler, so this flag makes its next run return
            // instead of rescheduling itself.
            task.stop = true;
            task = null;
        }
    }

    public static void start() {
        if (task != null) {
            stop();
        }
        task = new Task();
        if (handler != null) {
            // Before init the handler is null, so the task is created but not posted.
            handler.postDelayed(task, SCROLL_TIME * 1000);
        }
    }

    private static class Task implements Runnable {

        private boolean stop;

        @Override
        public void run() {
            if (stop) {
                return;
            }
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            handler.postDelayed(this, SCROLL_TIME * 1000);
        }
    }
}
