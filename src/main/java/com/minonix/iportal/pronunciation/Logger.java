/*
 * Static logging that writes INFO or ERROR lines to Logcat and, when a Handler has been set, also
 * posts each line as a Message for on-screen display. setEnable turns both outputs off or on
 * together. The handler is one shared static, so the latest setHandler call decides where messages
 * go.
 */
package com.minonix.iportal.pronunciation;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Logger {
    private static boolean ENABLE = true;
    private static final String TAG = "Logger";
    private static final String INFO = "INFO";

    private static final String ERROR = "ERROR";
    /**
     * 将log记录在handler中，可用于展示
     */
    private static Handler handler;


    public static void info(String text) {
        info(TAG, text);
    }

    public static void info(String tag, String text) {
        log(INFO, tag, text);
    }

    public static void error(String text) {
        error(TAG, text);
    }

    public static void error(String tag, String text) {
        log(ERROR, tag, text);
    }

    public static void setHandler(Handler handler) {
        Logger.handler = handler;
    }

    /**
     * The Handler message carries only the type and text, not the tag, and it gets a trailing
     * newline so that consecutive messages can be appended as separate lines.
     */
    private static void log(String type, String tag, String text) {
        if (!ENABLE) {
            return;
        }
        if (type.equals(INFO)) {
            Log.i(tag, text);
        } else if (type.equals(ERROR)) {
            Log.e(tag, text);
        }
        if (handler != null) {
            Message message = Message.obtain();
            message.obj = "[" + type + "]" + text + "\n";
            handler.sendMessage(message);
        }
    }

    public static void setEnable(boolean enable) {
        ENABLE = enable;
    }
}
