/*
 * Shows toasts from any thread through the context SeuMobileUtil provides.
 */
package com.minonix.iportal.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Short toast on the main thread, from any thread. Null or empty text shows nothing.
     */
    public static void show(final String msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        // A thread without a looper gets null from myLooper, so it also takes the posting branch,
        // which runs the toast on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SeuMobileUtil.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SeuMobileUtil.getContext(), msg, Toast.LENGTH_SHORT).show());
        }
    }
}
