/*
 * Parses a date-time text into epoch milliseconds with a new SimpleDateFormat per call, so callers
 * share no formatter state.
 */
package com.minonix.iportal.util.calendar;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /**
     * Milliseconds of the time text in the pattern, 0 when it does not match.
     */
    public static long stringToLong(String time, String pattern) {
        try {
            // Null text or a bad pattern also yields 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
