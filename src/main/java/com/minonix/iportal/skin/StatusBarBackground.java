package com.minonix.iportal.skin;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Paints the status bar of one screen in a given colour (web apps with their own navigation colour).
 */
public class StatusBarBackground {

    private final Activity activity;
    private final int color;

    public StatusBarBackground(Activity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    public void setStatusBarbackColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
