/*
 * Converts the server's JSON date text into Date or SfaDate values and does calendar arithmetic in
 * the device's default time zone. getSfaDateFromAspJson and the JSON readers build on
 * getDateFromAspJson. getTodayCalendar and getYesterday build on getDatePart, which cuts a date
 * back to local midnight.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.SfaDate;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateUtils {
    /**
     * Group 1 is the signed millisecond count; group 2 is an optional four-digit offset such as
     * +0100, which is matched but never read.
     */
    private static final Pattern ASP_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    private DateUtils() {
    }

    /**
     * Reads the server's "/Date(milliseconds)/" form; the optional zone part does not move the
     * instant.
     */
    public static Date getDateFromAspJson(String value) {
        Matcher m = ASP_DATE.matcher(value);
        // find is used rather than matches, so text around the /Date(...)/ part is still accepted.
        if (!m.find()) {
            throw new IllegalArgumentException("Not a date: " + value);
        }
        return new Date(Long.parseLong(m.group(1)));
    }

    public static SfaDate getSfaDateFromAspJson(String value) {
        // A JSON null can arrive as the text "null"; both that text and a Java null give null.
        return value == null || value.equals("null") ? null : new SfaDate(getDateFromAspJson(value));
    }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /**
     * The date at midnight.
     */
    public static Date getDatePart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Calendar getTodayCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(getDatePart(new Date()));
        return c;
    }

    public static Date getYesterday() {
        return addDays(getDatePart(new Date()), -1);
    }

    public static long minutesBetween(Date from, Date to) {
        // Integer division truncates toward zero: 119999 ms gives 1, and -119999 ms gives -1.
        return (to.getTime() - from.getTime()) / 60000;
    }
}
