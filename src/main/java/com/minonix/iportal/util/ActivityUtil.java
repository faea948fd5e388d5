package com.minonix.iportal.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Open screens: every SudyActivity adds itself to {@link #activitys}; the screens of the
 * forgotten-password flow also add themselves to {@link #pswactivitys}.
 */
public class ActivityUtil {
    public static List<Activity> activitys = new ArrayList<Activity>();
    public static List<Activity> pswactivitys = new ArrayList<Activity>();

    /** Finishes every screen that is still open. */
    public static void clearActivity() {
        for (Activity activity : new ArrayList<Activity>(activitys)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activitys.clear();
    }

    /** Finishes the screens of the password flow once the new password is set. */
    public static void clearPswActivity() {
        for (Activity activity : new ArrayList<Activity>(pswactivitys)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        pswactivitys.clear();
    }
}
