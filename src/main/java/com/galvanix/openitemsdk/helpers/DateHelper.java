package com.galvanix.openitemsdk.helpers;

import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats and day arithmetic. Everything works in the device's time zone unless the name
 * says UTC. A new formatter is made per call because SimpleDateFormat is not thread-safe.
 */
public class DateHelper {

    /** Dates shown to the user. */
    private static final String DATE_ONLY_FORMAT = "dd/MM/yyyy";
    /** Year-month-day, as the server's Date parameters take it. */
    private static final String ISO_DATE_ONLY_FORMAT = "yyyy-MM-dd";
    /** Safe in file names and URLs (no spaces, colons or slashes). */
    private static final String DATE_TIME_FILE_NAME_FORMAT = "yyyyMMdd_HHmmss";
    /** Log and debug stamps. */
    private static final String DATE_TIME_MILLISECOND_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /** Stored preferences; keeps the zone so a stored date reads back to the same instant. */
    private static final String DATE_PREFERENCE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static SimpleDateFormat formatter(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * For example "16/07/2021". Null gives "".
     */
    public static String getDateOnlyFormatted(Date date) {
        return date == null ? "" : formatter(DATE_ONLY_FORMAT).format(date);
    }

    /**
     * For example "2021-07-16". Null gives "".
     */
    public static String getISODateOnlyFormatted(Date date) {
        return date == null ? "" : getISODateOnlyFormatter().format(date);
    }

    public static DateFormat getISODateOnlyFormatter() {
        return formatter(ISO_DATE_ONLY_FORMAT);
    }

    /**
     * The Date/EndDate form the Cases service takes, "yyyy-MM-dd". Null gives "".
     */
    public static String getCaseFormattedDate(Date date) {
        return getISODateOnlyFormatted(date);
    }

    /**
     * Now, for example "20210716_103000".
     */
    public static String getDateTimeFileNameFormatted() {
        return getDateTimeFileNameFormatted(new Date());
    }

    /**
     * For example "20210716_103000". Null gives "".
     */
    public static String getDateTimeFileNameFormatted(Date date) {
        return date == null ? "" : formatter(DATE_TIME_FILE_NAME_FORMAT).format(date);
    }

    /**
     * Now, for example "2021-07-16 10:30:00.123".
     */
    public static String getDateTimeMillisecondFormatted() {
        return getDateTimeMillisecondFormatter().format(new Date());
    }

    public static DateFormat getDateTimeMillisecondFormatter() {
        return formatter(DATE_TIME_MILLISECOND_FORMAT);
    }

    /**
     * The text stored for a date preference; getDatePreference reads it back. Null gives "".
     */
    public static String getDatePreferenceAsString(Date date) {
        return date == null ? "" : formatter(DATE_PREFERENCE_FORMAT).format(date);
    }

    /**
     * The date stored by getDatePreferenceAsString. An empty or unreadable preference gives now,
     * so callers always get a date.
     */
    public static Date getDatePreference(String preference) {
        if (!StringHelper.isNullOrEmpty(preference)) {
            try {
                return formatter(DATE_PREFERENCE_FORMAT).parse(preference);
            } catch (ParseException e) {
                Logger.w("DateHelper", "Unreadable date preference: " + preference);
            }
        }
        return new Date();
    }

    /**
     * The same wall-clock time read as UTC: the local time minus the zone's offset at that
     * moment. In a UTC+2 zone 12:00 local gives the instant of 10:00 local.
     */
    public static Date getDateUTC(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    /**
     * The start (00:00:00.000) of the date's day. Null gives null.
     */
    public static Date setTimeToMidnight(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The end (23:59:59.999) of the date's day. Null gives null.
     */
    public static Date setTimeToJustBeforeMidnight(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * A new date the given number of hours later (earlier when negative).
     */
    public static Date addHour(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * True when both dates fall on the same calendar day. A null date gives false.
     */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The picked day at the start of the day.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }
}
