/*
 * Debounces clicks with one static timestamp shared by all callers. A call within 800 ms of the
 * last accepted one counts as a fast click.
 */
package com.minonix.iportal.util;

/**
 * 防暴击
 */
public class NoFastClickUtil {
    private static long lastClickTime;                 //最后一次点击时间

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero or negative gap is accepted. Only accepted clicks move the timestamp.
        if (0 < timeD && timeD < 800) {                     //暴击,点击间隔较小
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
