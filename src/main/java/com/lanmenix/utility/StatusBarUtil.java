/*
 * Changes the status bar icon style through whichever of several paths the device supports. Each
 * single-argument method tries a MIUI reflection path, then a Flyme reflection path, then the
 * stock Marshmallow system UI flags. It reports which path worked as 1, 2 or 3, or 0 for none. The
 * two-argument overloads take that number back and reapply the matching path without probing
 * again. StatusBarDarkMode passes false to the vendor helpers and StatusBarLightMode passes true.
 * transparencyBar separately makes the bar transparent or translucent, depending on the API level.
 */
package com.lanmenix.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    public static int StatusBarDarkMode(Activity activity){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            // A null activity gives 0 before any vendor path is tried.
            if(activity==null){
                return 0;
            }
            if(MIUISetStatusBarLightMode(activity,false)){
                return 1;
            }
            else if(FlymeSetStatusBarLightMode(activity.getWindow(),false)){
                return 2;
            }
            else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Without SYSTEM_UI_FLAG_LIGHT_STATUS_BAR the system draws light icons. The layout
                // flags let content extend under the transparent bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, with FLAG_TRANSLUCENT_STATUS cleared, is
                // needed for setStatusBarColor to take effect.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                return 3;
            }
        }
        return 0;
    }

    /**
     * model is the value returned by a single-argument call. 0, or any number other than 1 to 3,
     * does nothing.
     */
    public static void StatusBarDarkMode(Activity activity,int model){
        if(model==1){
            MIUISetStatusBarLightMode(activity,false);
        }
        else if(model==2){
            FlymeSetStatusBarLightMode(activity.getWindow(),false);
        }
        else if(model==3){
            // Clears every system UI flag, including the layout flags set by the probing call, not
            // just the light-bar flag.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    public static int StatusBarLightMode(Activity activity){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            if(MIUISetStatusBarLightMode(activity,true)){
                return 1;
            }
            else if(FlymeSetStatusBarLightMode(activity.getWindow(),true)){
                return 2;
            }
            else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // Same as the dark variant except that SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set,
                // which asks for dark icons.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                return 3;
            }
        }
        return 0;
    }

    public static void StatusBarLightMode(Activity activity,int model){
        if(model==1){
            MIUISetStatusBarLightMode(activity,true);
        }
        else if(model==2){
            FlymeSetStatusBarLightMode(activity.getWindow(),true);
        }
        else if(model==3){
            // Sets only the visibility flags; the window flags and the transparent color from the
            // probing call are left as they are.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * On Meizu builds, reads a private flag constant and the meizuFlags field of
     * WindowManager.LayoutParams by reflection, sets or clears that bit, and writes the params
     * back. Any lookup or access failure returns false, and that is how other devices fall through
     * to the next path.
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean isDarkMode){
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is a static field, so the receiver is null.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isDarkMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the params back through setAttributes is what makes the window apply the
                // changed flags.
                window.setAttributes(lp);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * MIUI path: finds the MIUI dark-mode extra flag by class name and calls the window's
     * setExtraFlags(value, mask) by reflection. Passing the flag as both value and mask sets it;
     * passing 0 with it as mask clears it. A failure returns false so the caller tries the next
     * path. On success it also sets the stock flags on M and later and returns true.
     */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean isDarkMode){
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // getInt on a static field ignores its receiver argument.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isDarkMode) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void transparencyBar(Activity activity){
        // On Lollipop and later the bar is made fully transparent and content is laid out under
        // it. KitKat only has the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
