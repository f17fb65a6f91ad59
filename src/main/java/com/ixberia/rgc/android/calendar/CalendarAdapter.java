/*
 * Backs a seven-column month grid in which each cell is a CalendarItem for one day. The grid is
 * padded with days of the adjacent months so it runs from the Sunday on or before the 1st to the
 * Saturday on or after the last day. The constructors and month steps set firstDayOfMonth and
 * lastDayOfMonth, then fillDays rebuilds dayList and records today's cell. addEvent spreads each
 * event over every day of its range into eventMap, which month changes leave untouched. getView
 * and getEventForItemPos read eventMap per cell.
 */
package com.ixberia.rgc.android.calendar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.calendar.model.CalendarItem;
import com.ixberia.rgc.android.calendar.model.TaggedMenuItemComparator;
import com.ixberia.rgc.android.model.TaggedMenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CalendarAdapter extends BaseAdapter {

    private Context context;
    private List<CalendarItem> dayList;
    /**
     * Today's date, taken once in the constructor; fillDays and getView compare cells against it.
     */
    private GregorianCalendar currentDate;
    private GregorianCalendar firstDayOfMonth;
    private GregorianCalendar lastDayOfMonth;
    /**
     * Index in dayList of today's cell, or -1 when the shown month is not the current one.
     */
    private int currentDatePos;
    /**
     * Events per day, keyed by calendars set to midnight; the TreeMap orders and matches keys by
     * their time in milliseconds.
     */
    private Map<GregorianCalendar, Set<TaggedMenuItem>> eventMap;

    /**
     * month is zero-based as in GregorianCalendar, so 0 is January.
     */
    public CalendarAdapter(Context context, int month, int year) {
        this(context, new GregorianCalendar(year, month, 1));
    }

    public CalendarAdapter(Context context) {
        this(context, new GregorianCalendar());
    }

    public CalendarAdapter(Context context, GregorianCalendar startDate) {
        this.context = context;
        this.dayList = new LinkedList<CalendarItem>();
        this.eventMap = new TreeMap<GregorianCalendar, Set<TaggedMenuItem>>();
        this.currentDate = new GregorianCalendar();
        initFirstAndLastDayOfMonth(startDate);
        fillDays();
    }

    /**
     * Both bounds are clones, so later changes to startDate do not move them; getActualMaximum
     * gives the month's real length, e.g. 29 for a leap-year February.
     */
    protected void initFirstAndLastDayOfMonth(GregorianCalendar startDate) {
        this.firstDayOfMonth = (GregorianCalendar) startDate.clone();
        this.firstDayOfMonth.set(GregorianCalendar.DAY_OF_MONTH, 1);

        this.lastDayOfMonth = (GregorianCalendar) startDate.clone();
        this.lastDayOfMonth.set(GregorianCalendar.DAY_OF_MONTH,
                this.lastDayOfMonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
    }

    /**
     * Parses validFrom and validTo as yyyy-MM-dd and adds the event to each day from start to end
     * inclusive. The do-while adds the start day first and stops once a day reaches the end's
     * midnight. A start on the 30th and an end on the 2nd in a 31-day month yields 30, 31, 1, 2,
     * and an end before the start still yields the start day.
     */
    public void addEvent(TaggedMenuItem event) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date startDate = null, endDate = null;
        List<GregorianCalendar> days = new LinkedList<GregorianCalendar>();
        try {
            startDate = format.parse(event.getValidFrom());
            endDate = format.parse(event.getValidTo());

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(startDate);
            int dayOffset = 0;
            GregorianCalendar date;
            do {
                // DAY_OF_MONTH + dayOffset relies on lenient rollover, so the day after the 31st becomes
                // the 1st of the next month.
                date = new GregorianCalendar(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), calendar.get(GregorianCalendar.DAY_OF_MONTH) + dayOffset++, 0, 0, 0);

                days.add(date);

            }
            while (date.getTimeInMillis() < endDate.getTime());
        }
        catch (ParseException exc) {
            Log.i(getClass().toString(), "Failed to parse dates", exc);
        }

        // Either date being null means parsing stopped before the day loop, so the failure was
        // only logged and the event is dropped.
        if (startDate == null || endDate == null) {
            return;
        }

        for (GregorianCalendar date : days) {
            // Rebuilt at midnight with zero time so this key equals the other keys for the same
            // day.
            GregorianCalendar dayCal = new GregorianCalendar(date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DAY_OF_MONTH), 0, 0, 0);
            Set<TaggedMenuItem> events = eventMap.get(dayCal);
            if (eventMap.get(dayCal) == null) {
                // Per-day sets are sorted by TaggedMenuItemComparator, and an event it deems equal
                // to one already on that day is not added twice.
                events = new TreeSet<TaggedMenuItem>(new TaggedMenuItemComparator());
                events.add(event);
                eventMap.put(dayCal, events);
            }
            else {
                events.add(event);
            }
        }
    }

    /**
     * An event spanning several days sits in several sets; the comparator-ordered TreeSet keeps
     * one copy of each before the sorted result is copied into a list.
     */
    public List<TaggedMenuItem> getEvents() {
        Set<TaggedMenuItem> flat = new TreeSet<TaggedMenuItem>(new TaggedMenuItemComparator());

        for (Set<TaggedMenuItem> events : eventMap.values()) {
            flat.addAll(events);
        }

        return new ArrayList<TaggedMenuItem>(flat);
    }

    public void addEvents(Iterable<TaggedMenuItem> events) {
        for (TaggedMenuItem event : events) {
            addEvent(event);
        }
    }

    /**
     * Appends one cell per day, relying on lenient day numbers below 1 or past the month's end, so
     * callers must clear dayList first. Example: a 31-day month whose 1st is a Wednesday
     * (DAY_OF_WEEK 4) gives firstDay 2 - 4 = -2, the Sunday before. Its 31st is a Friday (6), so
     * lastDay = 7 - 6 + 31 = 32, the next Saturday. That makes 35 cells, and today on the 15th
     * lands at position 15 + 2 = 17.
     */
    protected void fillDays() {
        int firstMonth = this.firstDayOfMonth.get(GregorianCalendar.MONTH);
        int firstYear = this.firstDayOfMonth.get(GregorianCalendar.YEAR);
        int firstDay = 2 - this.firstDayOfMonth.get(GregorianCalendar.DAY_OF_WEEK);
        int lastDay = 7 - this.lastDayOfMonth.get(GregorianCalendar.DAY_OF_WEEK) + this.lastDayOfMonth.get(GregorianCalendar.DAY_OF_MONTH);
        GregorianCalendar cellDate = new GregorianCalendar(firstYear, firstMonth, firstDay, 0, 0, 0);
        // Also at midnight, so the <= test below includes the last cell.
        GregorianCalendar lastCellDate = new GregorianCalendar(firstYear, firstMonth, lastDay);
        this.currentDatePos = -1;
        int currentDay = this.currentDate.get(GregorianCalendar.DAY_OF_MONTH);
        int currentMonth = this.currentDate.get(GregorianCalendar.MONTH);
        int currentYear = this.currentDate.get(GregorianCalendar.YEAR);
        boolean isFirstAndCurrentMonthEqual = (firstMonth == currentMonth) && (firstYear == currentYear);
        this.currentDatePos = -1;
        int pos = 0;
        while (cellDate.getTimeInMillis() <= lastCellDate.getTimeInMillis()) {
            // The month check keeps the padding days of the months around from matching today.
            if (isFirstAndCurrentMonthEqual && cellDate.get(GregorianCalendar.MONTH) == firstMonth
                    && cellDate.get(GregorianCalendar.DAY_OF_MONTH) == currentDay) {
                this.currentDatePos = pos;
            }

            // Clone, because cellDate keeps moving on after this step.
            dayList.add(new CalendarItem((GregorianCalendar) cellDate.clone()));
            // Day numbers past the month's end roll over, e.g. the 32nd becomes the 1st of the
            // next month.
            cellDate.set(GregorianCalendar.DAY_OF_MONTH, cellDate.get(GregorianCalendar.DAY_OF_MONTH) + 1);
            pos++;
        }
        notifyDataSetChanged();
    }


    /**
     * Clears the old cells because fillDays only appends; eventMap is kept, so earlier events
     * still show after a month change.
     */
    protected void setMonth(GregorianCalendar startDate) {
        this.dayList.clear();
        initFirstAndLastDayOfMonth(startDate);
        fillDays();
    }

    public String getMonthString() {
        // Full month name and four-digit year in the default locale, used for the navigation
        // label.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMMM yyyy", Locale.getDefault());
        return formatter.format(this.firstDayOfMonth.getTime());
    }

    /**
     * Steps firstDayOfMonth in place and rebuilds from it; because it sits on the 1st, the step
     * never overflows a short month, and month 12 rolls into January of the next year.
     */
    public void setNextMonth() {
        this.firstDayOfMonth.set(GregorianCalendar.MONTH, this.firstDayOfMonth.get(GregorianCalendar.MONTH) + 1);
        setMonth(this.firstDayOfMonth);
    }

    /**
     * Month -1 rolls back to December of the previous year.
     */
    public void setPreviousMonth() {
        this.firstDayOfMonth.set(GregorianCalendar.MONTH, this.firstDayOfMonth.get(GregorianCalendar.MONTH) - 1);
        setMonth(this.firstDayOfMonth);
    }

    /**
     * Looks up eventMap with the CalendarItem at that position; null when no entry matches.
     */
    public Collection<TaggedMenuItem> getEventForItemPos(int position) {
        CalendarItem item = dayList.get(position);
        if (item != null) {
            return eventMap.get(item);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return dayList.size();
    }

    @Override
    public CalendarItem getItem(int position) {
        return dayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dayList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) { // inflate the needed layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.calendar_item, null);
        }

        // extract layout elements that should be updated
        TextView dateText = (TextView) convertView.findViewById(R.id.date);
        ImageView eventIndicator = (ImageView) convertView.findViewById(R.id.date_icon);

        // modify the day info if needed
        CalendarItem item = getItem(position);
        eventIndicator.setVisibility(View.INVISIBLE);
        // Days of the adjacent months get the inactive color and are made non-clickable and
        // non-focusable.
        if (item.isWithinMonth(this.firstDayOfMonth.get(GregorianCalendar.MONTH))) {
            dateText.setTextColor(this.context.getResources().getColor(R.color.calendar_text_color_active));
        } else { // if date is outside the active display, but still in this layout, disable it
            dateText.setTextColor(this.context.getResources().getColor(R.color.calendar_text_color_inactive));
            dateText.setClickable(false);
            dateText.setFocusable(false);
        }

        if (item.isWithinDay(this.currentDate)) { // current day color has top priority, i.e. override all other colors
            dateText.setTextColor(this.context.getResources().getColor(R.color.calendar_text_color_currentday));
        }

        dateText.setText(item.getString("dd"));

        // Resets a calendar_bg_selected background that CalendarOnClickListener may have put on
        // this view while it showed another day.
        convertView.setBackgroundResource(R.drawable.calendar_bg);

        if (hasEvents4Date(item)) {
            eventIndicator.setVisibility(View.VISIBLE);
        } else {
            eventIndicator.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * True only when a non-empty set is stored for the cell.
     */
    private boolean hasEvents4Date(CalendarItem item) {
        Collection<TaggedMenuItem> items = this.eventMap.get(item);
        return ((items != null) && (!items.isEmpty()));
    }

    public int getCurrentDatePos() {
        return currentDatePos;
    }
}
