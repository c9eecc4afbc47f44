/*
 * Represents a day as year, month and day fields and converts it to and from a yyyymmdd number, a
 * java.util.Date and Calendar arithmetic; ordering, equality and hashing all go through that
 * number.
 */
package cz.solmetro.amber.entities;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A calendar date without time. It is stored and written as the number yyyymmdd, month 1 to 12.
 */
public class SfaDate implements Serializable, Comparable<SfaDate> {
    private static final long serialVersionUID = 1L;

    private final int year;
    private final int month;
    private final int day;

    public SfaDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public SfaDate(long value) {
        // Splits the number by decimal digits: 20240315 gives year 2024, month 3, day 15.
        this((int) (value / 10000), (int) (value / 100 % 100), (int) (value % 100));
    }

    public SfaDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year = c.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to keep months 1 to 12.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public static SfaDate getToday() {
        return new SfaDate(new Date());
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public long getValue() {
        return year * 10000L + month * 100L + day;
    }

    public long toLong() {
        return getValue();
    }

    public Date toDate() {
        // Uses the default time zone, so the result is midnight of that day in local time.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    public SfaDate addDays(int days) {
        Calendar c = new GregorianCalendar(year, month - 1, day);
        // Calendar.add carries over month and year ends, so 20240131 plus one day gives 20240201.
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SfaDate(c.getTime());
    }

    public boolean before(SfaDate other) {
        return compareTo(other) < 0;
    }

    /**
     * Whether this day is before the day of the date (the time of day does not count).
     */
    public boolean before(Date other) {
        return before(new SfaDate(other));
    }

    public boolean after(SfaDate other) {
        return compareTo(other) > 0;
    }

    public String toStringFormatted() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(toDate());
    }

    @Override
    public int compareTo(SfaDate other) {
        // Numeric order of yyyymmdd values matches calendar order while month and day stay within
        // their ranges and take two digits each.
        return Long.compare(getValue(), other.getValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SfaDate && ((SfaDate) o).getValue() == getValue();
    }

    @Override
    public int hashCode() {
        // The yyyymmdd value fits in an int for four-digit years, so the cast keeps it whole and
        // equal dates hash alike.
        return (int) getValue();
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
