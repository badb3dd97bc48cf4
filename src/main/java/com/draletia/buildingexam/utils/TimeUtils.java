/*
 * Converts between date strings and Dates or milliseconds, using the caller's DateFormat or a
 * fixed pattern in the default time zone.
 */
package com.draletia.buildingexam.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; -1 when it does not parse.
     */
    public static long string2Millis(String time) {
        // Each call builds its own formatter, so no SimpleDateFormat is shared between threads.
        Date date = string2Date(time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
        // A parse failure gives -1, the same value as one millisecond before the epoch.
        return date == null ? -1 : date.getTime();
    }

    /**
     * null when it does not parse.
     */
    public static Date string2Date(String time, DateFormat format) {
        try {
            // Only a ParseException is caught; other exceptions pass through.
            return format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2String(Date date, DateFormat format) {
        return format.format(date);
    }
}
