/*
 * Checks whether a context still belongs to a live activity, so image loads aimed at a finishing
 * or destroyed screen can be skipped.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    /**
     * The Activity test must come first because an Activity is itself a ContextWrapper. Only one
     * wrapper level is unwrapped, and any other context, such as the application context, counts
     * as valid.
     */
    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if (contextWrapper.getBaseContext() instanceof Activity) {
                return !isDestroy((Activity) contextWrapper.getBaseContext());
            }
        }
            return true;
    }
    /**
     * Returns true (not usable) for null, finishing or destroyed activities.
     */
    private static boolean isDestroy(Activity mActivity) {
        if (mActivity == null) {
            return true;
        } else if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            return false;
        }
        return true;
    }
}
