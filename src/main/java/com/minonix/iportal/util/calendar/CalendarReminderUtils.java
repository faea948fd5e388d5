/*
 * Mirrors portal schedule items into a local calendar the app owns, creating it on first use.
 * addCalendarEvent finds or creates the calendar, deletes any earlier event with the same id tag,
 * inserts the event and then a single alert reminder for it. Events are matched only by their
 * CUSTOM_APP_URI tag, and every failure is logged and dropped without reaching the caller.
 */
package com.minonix.iportal.util.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.minonix.iportal.util.SeuLogUtil;

import java.util.TimeZone;

/**
 * Writes the portal's schedule items into the system calendar. Each event is tagged with
 * CUSTOM_APP_URI "iportal://calendar/<id>", so adding the same id again replaces it and deleting
 * finds it.
 */
public class CalendarReminderUtils {

    /**
     * Used as calendar name, display name, account and owner, and as the key findCalendar searches
     * by.
     */
    private static final String ACCOUNT_NAME = "iportal";
    private static final String ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;

    /**
     * The event lasts from remindTime to time (the item's end); the alarm goes off remindTime, or
     * advanceDays whole days before the end when that is given.
     */
    public static void addCalendarEvent(Context context, int id, String title, String description,
                                        long remindTime, long time, int advanceDays, String location) {
        // Without a calendar nothing is written and the caller is not told.
        long calendarId = checkAndAddCalendarAccount(context);
        if (calendarId < 0) {
            return;
        }
        // The old event goes before the new one is inserted, so if the insert then fails the item
        // ends up with no event at all.
        deleteCalendarEvent(context, id);
        // A remindTime of 0 or not before the end collapses the event to the instant time.
        long start = remindTime > 0 && remindTime < time ? remindTime : time;
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, time);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());
        event.put(CalendarContract.Events.CUSTOM_APP_URI, tag(id));
        try {
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return;
            }
            // Reminder minutes count back from the event's start. Example: end 18:00, start 16:00,
            // advanceDays 1 gives (1440 - 120) = 1320 minutes before 16:00, which is 18:00 the day
            // before; with advanceDays 0 the result clamps to 0, an alarm at the start. The 24L
            // keeps the day product in long.
            long minutes = Math.max(0, ((advanceDays > 0 ? advanceDays * 24L * 60 * 60000 : 0) - (time - start)) / 60000);
            ContentValues reminder = new ContentValues();
            // The provider returns the new event's row id as the last path segment.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, minutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
    }

    public static void deleteCalendarEvent(Context context, int id) {
        try {
            // Deletes across all calendars, not only the app's, and does nothing when no event
            // carries the tag.
            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.CUSTOM_APP_URI + "=?", new String[]{tag(id)});
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
    }

    private static String tag(int id) {
        return "iportal://calendar/" + id;
    }

    /**
     * Id of the app's local calendar, created on first use; -1 when the calendar provider is not
     * available.
     */
    private static long checkAndAddCalendarAccount(Context context) {
        long id = findCalendar(context);
        if (id >= 0) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The provider only lets sync adapters create calendars, so the insert claims that role
        // and names the local account it belongs to.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
        try {
            Uri created = context.getContentResolver().insert(uri, values);
            // The new calendar's row id is the last path segment of the returned URI.
            return created == null ? -1 : Long.parseLong(created.getLastPathSegment());
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return -1;
        }
    }

    private static long findCalendar(Context context) {
        Cursor cursor = null;
        try {
            // Matches on account name alone, so the first calendar of any account type named
            // "iportal" is used.
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.ACCOUNT_NAME + "=?", new String[]{ACCOUNT_NAME}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
}
