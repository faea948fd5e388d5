/*
 * Shows a short toast from any thread by posting it to the main thread.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Short toast on the main thread, whatever thread calls.
     */
    public static void showMessageString(final Context context, final String message) {
        // Posting to the main looper is needed because making a toast on a background thread
        // without a looper throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the posted task from holding on to an Activity.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
