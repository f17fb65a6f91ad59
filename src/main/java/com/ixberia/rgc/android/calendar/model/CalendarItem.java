package com.ixberia.rgc.android.calendar.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Represents one item in the calendar. -> one item represents one day.
 */
public class CalendarItem extends GregorianCalendar {

    // per class sequence
    private static long ID_COUNTER = 0;

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -5492193752772727248L;

    /**
     * Comparison of dates.
     *
     * @param another Day to compare to.
     * @return -1, 0, 1 (before, same, later)
     */
    public int compareTo(Calendar another) {
        // Packs the day into one int so a single subtraction orders two dates. Calendar.MONTH is
        // 0-based and both month and day stay below 100, so the fields never overlap: year 2001,
        // MONTH 2, day 5 gives 20010205. Time-of-day fields are ignored.
        int me = this.get(GregorianCalendar.YEAR) * 10000 + this.get(GregorianCalendar.MONTH) * 100
                + this.get(GregorianCalendar.DAY_OF_MONTH);
        int he = another.get(GregorianCalendar.YEAR) * 10000 + another.get(GregorianCalendar.MONTH) * 100
                + another.get(GregorianCalendar.DAY_OF_MONTH);
        int diff = me - he;

        if (diff < 0)
            return -1;
        else if (diff > 0)
            return 1;
        else
            return 0;
    }

    /**
     * Getting the next ID (per class)
     */
    private static synchronized long getNextId() {
        return ++ID_COUNTER;
    }

    // internal ID for CalendarItems
    private long id;

    /**
     * Creates "now"
     */
    public CalendarItem() {
        // Only seconds, minutes and HOUR are cleared. compareTo and isWithinDay look at the date
        // alone, so the remaining time fields do not change their results.
        super();
        set(Calendar.SECOND, 0);
        set(Calendar.MINUTE, 0);
        set(Calendar.HOUR, 0);

        id = getNextId();
    }

    public CalendarItem(int year, int month, int day) {
        super(year, month, day, 0, 0, 0);

        id = getNextId();
    }

    /**
     * Creates a copy.
     *
     * @param source
     */
    public CalendarItem(GregorianCalendar source) {
        // Copies only year, month and day, and assigns a new id. Time fields are set to zero
        // rather than taken from source.
        this(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DATE));
    }

    /**
     * Compares the 0-based month only, so the same month in any year matches.
     */
    public boolean isWithinMonth(int month) {
        return (this.get(GregorianCalendar.MONTH) == month);
    }

    /**
     * month is 0-based, as in Calendar.MONTH.
     */
    public boolean isWithinDay(int day, int month, int year) {
        return (this.get(GregorianCalendar.YEAR) == year) && (this.get(GregorianCalendar.MONTH) == month)
                && (this.get(GregorianCalendar.DAY_OF_MONTH) == day);
    }

    public boolean isWithinDay(GregorianCalendar day) {
        return isWithinDay(day.get(GregorianCalendar.DAY_OF_MONTH), day.get(GregorianCalendar.MONTH),
                day.get(GregorianCalendar.YEAR));
    }

    public long getId() {
        return id;
    }

    /**
     * Formats this date with the given pattern.
     *
     * @param pattern
     * @return
     */
    public String getString(String pattern) {
        // A new formatter is built on every call. The pattern uses SimpleDateFormat syntax and the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(getTime());
    }

}
