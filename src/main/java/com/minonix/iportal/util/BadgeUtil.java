/*
 * Sets the launcher icon badge count by choosing a launcher-specific mechanism from the device
 * manufacturer. Huawei and Honor use a content-provider call, vivo and Samsung use broadcasts, and
 * the Xiaomi helper sets a count on a notification by reflection. setBadge stores each count in
 * preferences before it dispatches, so the value is kept even when no branch matches. Each vendor
 * call is wrapped so that a failure only prints a stack trace.
 */
package com.minonix.iportal.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.minonix.iportal.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 角标设置的工具类
 */
public class BadgeUtil {

    /**
     * 设置应用的角标
     */
    public static void setBadge(Context context, int count) {
        PreferenceUtil.getInstance(context).saveNotCleanUserSys("messageCount", count); //将每一次角标计数都保存到参数中
            // The manufacturer match ignores case, and devices from any other maker get only the
            // stored count.
            if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                try {
                    setHUAWEIIconBadgeNum(context, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                try {
                    vivoShortCut(context, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                try {
                    Uri mUri = Uri.parse("content://com.sec.badge/apps");

                    // The Samsung path first probes the com.sec.badge provider, and a null cursor
                    // skips the broadcast.
                    Cursor mCur = context.getContentResolver().query(mUri, null, null, null, null);
                    if(mCur==null){
                        return;
                    }
                    setSAMSUNGIconBadgeNum(context, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (Build.MANUFACTURER.equalsIgnoreCase("honor")) {
                try {
                    setHUAWEIIconBadgeNum(context, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * 设置华为角标
     */
    private static void setHUAWEIIconBadgeNum(Context context, int num) {
        // The badge is addressed to the package together with the fixed WelcomeActivity class
        // name.
        Bundle bunlde = new Bundle();
        bunlde.putString("package", context.getPackageName());
        bunlde.putString("class", "com.minonix.iportal.WelcomeActivity");
        bunlde.putInt("badgenumber", num);
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
    }

    /**
     * 设置小米角标
     */
    static void setXIAOMIIconBadgeNum(Context context, int badgeCount , String content) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();//每次发通知之前，先清除以前的通知.否者之前的通知，角标数量会自增
            Notification notification = new Notification.Builder(context.getApplicationContext())
                    .setContentTitle("")
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            // Reads the extraNotification field declared on the notification's runtime class and
            // calls its setMessageCount(int) by reflection. Where that field or method does not
            // exist, the exception is caught and no notification is posted, though cancelAll has
            // already run.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeCount);
            PreferenceUtil.getInstance(context).saveNotCleanUserSys("messageCount", badgeCount); //将每一次角标计数都保存到参数中
            Log.e("yang","yang xiaomi push save count"+badgeCount);
            // Notification id 0 is reused, so each call replaces the previous notification.
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置三星角标
     */
    private static void setSAMSUNGIconBadgeNum(Context context , int num){
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", "com.minonix.iportal.WelcomeActivity");
        context.sendBroadcast(intent);
    }

    /**
     * 设置vivo角标
     */
    private static void vivoShortCut(Context context, int number) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Clamps the count to 0..99; for example, -3 becomes 0 and 150 becomes 99.
        if (number <= 0) {
            number = 0;
        } else {
            number = number > 99 ? 99 : number;
        }

        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", "com.minonix.iportal.WelcomeActivity");
        intent.putExtra("notificationNum", number);
        // The flag value is read by reflection, and if the constant cannot be read the default 0
        // adds no flag.
        intent.addFlags(invokeIntconstants(Intent.class.getCanonicalName(), "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
        context.sendBroadcast(intent);
    }

    /**
     * 获取常量
     */
    public static int invokeIntconstants(String className, String fieldName, int defaultValue) {
        // Looks up a public field by class and field name and unboxes it as an Integer. Any
        // failure, such as a missing class or field or a non-Integer value, returns defaultValue.
        // For a static field, the argument passed to get is ignored.
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getField(fieldName);
            return (Integer)field.get(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }
}
