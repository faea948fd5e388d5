package com.minonix.iportal.skin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon mode of a screen.
 */
public class StatusBarUtil {

    /** Alpha (0-255) of the dark veil laid over the colour by {@link #setColor(Activity, int)}. */
    private static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, DEFAULT_STATUS_BAR_ALPHA);
    }

    /** Sets the status bar to {@code color}, darkened by {@code statusBarAlpha} (0 keeps it as is). */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
    }

    /** Lets the content reach under a transparent status bar. */
    public static void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons, for light backgrounds. */
    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /** Light status bar icons, for dark backgrounds. */
    public static void setDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * a + 0.5);
        int green = (int) (((color >> 8) & 0xff) * a + 0.5);
        int blue = (int) ((color & 0xff) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
