/*
 * Text helpers that treat null like bad input instead of throwing.
 */
package com.minonix.iportal.util;

public class StringUtil {

    /**
     * True for null, "" and blank text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The number in the text, or def when it is not one.
     */
    public static float toFloat(String text, float def) {
        try {
            // Null text throws inside the try and gives def; " 3.5 " gives 3.5 and "1e3" gives
            // 1000.
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
