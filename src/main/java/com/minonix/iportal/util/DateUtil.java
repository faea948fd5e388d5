/*
 * Turns millisecond times into time spans, calendar days and Chinese-locale display texts. Every
 * day-based check goes through getSubTime, which cuts a time down to local midnight, so "昨天" means
 * the previous calendar day, not 24 hours back. Each format or parse call builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.user.User;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time spans, display texts and formats. All "isIn..." checks compare absolute differences in
 * milliseconds; the one-argument ones compare with now.
 */
public class DateUtil {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /** A signed launch code of a micro app is trusted this long after the server made it. */
    private static final long VALID_CODE_TIME = 20 * MINUTE;

    public static boolean isInSeconds(long time1, long time2, int seconds) {
        // SECOND is long, so the product is computed in long. The limit is strict: a gap of
        // exactly 60000 ms with seconds = 60 gives false.
        return Math.abs(time2 - time1) < seconds * SECOND;
    }

    public static boolean isInMinutes(long time1, long time2, int minutes) {
        return Math.abs(time2 - time1) < minutes * MINUTE;
    }

    public static boolean isInFifteenMinutes(long time1, long time2) {
        return isInMinutes(time1, time2, 15);
    }

    public static boolean isInOneDay(long time1, long time2) {
        return Math.abs(time2 - time1) < DAY;
    }

    /**
     * Two times fall on the same day when both cut to the same local midnight, whatever their gap;
     * this uses the device's default time zone.
     */
    public static boolean isInSameDay(long time1, long time2) {
        return getSubTime(time1) == getSubTime(time2);
    }

    /**
     * Because the difference is absolute, a time up to 10 minutes in the future also counts.
     */
    public static boolean isInTenMinutes(long time) {
        return isInMinutes(time, System.currentTimeMillis(), 10);
    }

    public static boolean isInTwentyMinutes(long time) {
        return isInMinutes(time, System.currentTimeMillis(), 20);
    }

    public static boolean isInThreetyMinutes(long time) {
        return isInMinutes(time, System.currentTimeMillis(), 30);
    }

    /**
     * Whether the cached launch code of the app (see SettingManager.getValidCode) is still fresh:
     * its "iportal.timestamp" (seconds or milliseconds) lies within VALID_CODE_TIME of now.
     */
    public static boolean isValidTimeStamp(Context context, IportalApp app) {
        // With nobody signed in, a blank User supplies its default id, so a cache key is still
        // formed.
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null) {
            user = new User();
        }
        // The code is cached under "<appId>_code_<userId>"; no entry, or an empty one, means not
        // valid.
        String json = PreferenceUtil.getInstance(context).queryCacheSysString(app.getAppId() + "_code_" + user.getId());
        if (json == null || json.length() == 0) {
            return false;
        }
        try {
            long stamp = Long.parseLong(new JSONObject(json).getString("iportal.timestamp"));
            // Values below 1e11 are read as seconds. For example, 1700000000 becomes 1700000000000
            // ms, while a present-day millisecond value is about 1.7e12 and is kept as it is.
            if (stamp < 100000000000L) {
                stamp = stamp * SECOND;
            }
            // VALID_CODE_TIME / MINUTE is 20. A missing key, a non-numeric value or bad JSON ends
            // in the catch and returns false.
            return isInMinutes(stamp, System.currentTimeMillis(), (int) (VALID_CODE_TIME / MINUTE));
        } catch (Exception e) {
            return false;
        }
    }

    public static Date convertLongToDate(long time) {
        return new Date(time);
    }

    public static String convertLongToDateString(long time) {
        return format("yyyy-MM-dd HH:mm", new Date(time));
    }

    public static String convertLongToDateStringDd(long time) {
        return format("yyyy-MM-dd", new Date(time));
    }

    public static String convertLongToStringZh(long time) {
        return format("yyyy年MM月dd日", new Date(time));
    }

    public static String convertDateToString(Date date) {
        return date == null ? "" : format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String getDateDayStr(long time) {
        return format("yyyy-MM-dd", new Date(time));
    }

    public static String getDateSecondStr(long time) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(time));
    }

    public static String getDateStr3(long time) {
        return format("yyyy-MM-dd HH:mm", new Date(time));
    }

    /**
     * Refresh-time text: "刚刚", "n分钟前", "n小时前", "昨天 HH:mm" or the date.
     */
    public static String getDateStr(long time) {
        // A time in the future gives a negative diff and so shows "刚刚".
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY && isInSameDay(time, System.currentTimeMillis())) {
            return diff / HOUR + "小时前";
        } else if (getSubTime(System.currentTimeMillis()) - getSubTime(time) == DAY) {
            return "昨天 " + format("HH:mm", new Date(time));
        }
        return format("yyyy-MM-dd HH:mm", new Date(time));
    }

    /**
     * Same as getDateStr(long) for a time written by convertDateToString; text in another form is
     * returned as it is.
     */
    public static String getDateStr(String time) {
        try {
            // Text that does not match "yyyy-MM-dd HH:mm:ss" throws ParseException and is returned
            // unchanged.
            return getDateStr(parse("yyyy-MM-dd HH:mm:ss", time).getTime());
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * Message time: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else the full date.
     */
    public static String getDateStr2(Date date) {
        long time = date.getTime();
        long today = getSubTime(System.currentTimeMillis());
        long day = getSubTime(time);
        if (day == today) {
            return format("HH:mm", date);
        } else if (today - day == DAY) {
            return "昨天 " + format("HH:mm", date);
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Compares calendar years with the current date, so a date from last December shows as
        // "MM-dd HH:mm" only while it is still that year.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * File list groups: "今天", "昨天", "一周内", "一周前", "一个月前", "两个月前".
     */
    public static String dataUtil(long time, long now) {
        // Counts whole days between the two midnights. A time in the future of now gives 0 or
        // less, which is "今天"; 3 days back gives "一周内", 30 gives "一个月前" and 60 or more gives
        // "两个月前".
        long days = (getSubTime(now) - getSubTime(time)) / DAY;
        if (days <= 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        } else if (days < 7) {
            return "一周内";
        } else if (days < 30) {
            return "一周前";
        } else if (days < 60) {
            return "一个月前";
        }
        return "两个月前";
    }

    /**
     * Midnight (local time) of the day the time falls in.
     */
    public static long getSubTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getSubTime(String time) {
        // The string must hold a decimal millisecond count; surrounding spaces are trimmed, and
        // anything else throws NumberFormatException to the caller.
        return getSubTime(Long.parseLong(time.trim()));
    }

    private static String format(String pattern, Date date) {
        // Locale.CHINA fixes the month and day-name texts whatever the device's language is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }
}
