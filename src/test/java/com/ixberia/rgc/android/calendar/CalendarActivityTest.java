package com.ixberia.rgc.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.MenuScreenActivity;
import com.ixberia.rgc.android.calendar.model.CalendarItem;
import com.ixberia.rgc.android.calendar.model.EventHandler;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.TaggedMenuItem;
import com.ixberia.rgc.android.synch.Synchronizer;
import com.ixberia.stubs.servers.RgcWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The calendar of the events menu (display option CALENDAR), opened as the menu screen opens it
 * inside a tab: the menu handed over through the next activity data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CalendarActivityTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone().withServers();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /** Syncs the events content from the web service and opens its menu inside a tab. */
    private void openEventsMenu() throws Exception {
        Synchronizer synchronizer = new Synchronizer(phone.app(), null, new URL(RGCApplication.WEBSERVICE_URL),
                RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, "VERANSTALTUNGEN");
        synchronizer.synchronize(1001);
        MenuScreen events = (MenuScreen) synchronizer.getLastSynchResp().getContents().get("VERANSTALTUNGEN").getScreen();
        ((RGCApplication) phone.app()).setNextActivityData(events);
        phone.launch(new Intent(phone.app(), ActivityStack.class).putExtra(ActivityStack.KEY_CLASS, MenuScreenActivity.class));
    }

    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private static GridView grid(Phone phone) {
        View calendar = phone.shown().findViewById(R.id.calendarView);
        List<View> views = new ArrayList<>();
        views.add(calendar);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof GridView && ((GridView) views.get(i)).getAdapter() instanceof CalendarAdapter) {
                return (GridView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no calendar grid");
    }

    /** Taps the cell of today plus the given days, turning to the next month when needed. */
    public static void tapDay(Phone phone, int offset) {
        GregorianCalendar day = new GregorianCalendar();
        day.add(Calendar.DAY_OF_MONTH, offset);
        if (day.get(Calendar.MONTH) != new GregorianCalendar().get(Calendar.MONTH)) {
            phone.tap("image_next");
        }
        GridView grid = grid(phone);
        for (int pos = 0; pos < grid.getCount(); pos++) {
            CalendarItem item = (CalendarItem) grid.getItemAtPosition(pos);
            if (item.isWithinDay(day) && item.isWithinMonth(day.get(Calendar.MONTH))) {
                grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, item.getId());
                phone.settle();
                return;
            }
        }
        throw new AssertionError("day not in the calendar: " + day.getTime());
    }

    /** The days of the shown month whose cell carries the event mark. */
    private static List<String> markedDays(Phone phone) {
        GridView grid = grid(phone);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            CalendarItem item = (CalendarItem) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (grid.getChildAt(i).findViewById(R.id.date_icon).getVisibility() == View.VISIBLE) {
                marked.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(item.getTime()));
            }
        }
        return marked;
    }

    @Test
    public void marksEventDaysListsDaysAndAllEventsAndRegisters() throws Exception {
        phone.app().getSharedPreferences("IOM", 0).edit().putInt("userid", 1001).commit();
        openEventsMenu();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("CalendarActivity") && screen.contains("[navbarTitle] Veranstaltungen"));
        // the workshop runs from yesterday to tomorrow: today is marked, and today's list shows it
        List<String> marked = markedDays(phone);
        assertTrue(marked.toString(), marked.contains(day(0)) && marked.contains(day(1)) && !marked.contains(day(3)));
        assertTrue(screen, screen.contains("[item_title] Workshop Gesprächsführung") && !screen.contains("Partnerfest"));
        tapDay(phone, 2);
        screen = phone.screen();
        assertTrue(screen, screen.contains("[item_title] Franchise-Infoabend") && !screen.contains("Workshop"));

        // register with confirmation
        tapDay(phone, 0);
        phone.tap("item_icon_2");
        assertTrue(phone.screen(), phone.screen().contains("Möchten Sie sich für „Workshop Gesprächsführung“ anmelden?"));
        phone.tap("OK").waitSeconds(1);
        List<RgcWebService.EventRequest> requests = phone.servers().getEventRequests();
        assertEquals("[EventRequest[cl=1001, reg=1, scr=704, status=200]]", requests.toString());
        assertEquals("704?" + day(1) + "#", phone.app().getSharedPreferences("IOM", 0).getString("reg_events", ""));
        // and unregister
        phone.tap("item_icon_2");
        assertTrue(phone.screen(), phone.screen().contains("Möchten Sie sich von „Workshop Gesprächsführung“ abmelden?"));
        phone.tap("OK").waitSeconds(1);
        assertEquals("EventRequest[cl=1001, reg=0, scr=704, status=200]", phone.servers().getEventRequests().get(1).toString());
        assertEquals("", phone.app().getSharedPreferences("IOM", 0).getString("reg_events", ""));

        // the slider hides the month and lists all events
        ((ViewGroup) phone.shown().findViewById(R.id.calendarView)).getChildAt(0).performClick();
        phone.settle();
        screen = phone.screen();
        for (String event : new String[] {"Workshop Gesprächsführung", "Franchise-Infoabend", "Trainerkonferenz", "Partnerfest"}) {
            assertTrue(screen, screen.contains("[item_title] " + event));
        }
    }

    @Test
    public void keepsRegistrationsTillPastAndKeepsThemOnAFailedRequest() throws Exception {
        String kept = "704?" + day(1) + "#";
        phone.app().getSharedPreferences("IOM", 0).edit().putInt("userid", 1001)
                .putString("reg_events", "699?" + day(-1) + "#" + kept).commit();
        openEventsMenu();
        assertEquals(kept, phone.app().getSharedPreferences("IOM", 0).getString("reg_events", ""));
        // the kept registration: the workshop offers to unregister; cancelled, nothing is sent
        phone.tap("item_icon_2");
        assertTrue(phone.screen(), phone.screen().contains("abmelden?"));
        phone.tap("Cancel");
        assertTrue(phone.servers().getEventRequests().isEmpty());
        // without the server the request fails: a message, and the registration stays
        phone.servers().stop();
        phone.tap("item_icon_2").tap("OK").waitFor("Die Anfrage konnte nicht gesendet werden.", 30);
        assertEquals(kept, phone.app().getSharedPreferences("IOM", 0).getString("reg_events", ""));
        assertFalse(phone.screen().contains("Anfrage wird gesendet"));
    }

    @SuppressWarnings("unchecked")
    private static TaggedMenuItem event(String label, String dbid) {
        TaggedMenuItem event = new TaggedMenuItem();
        event.setLabel(label);
        event.setValidFrom("2026-09-02");
        event.setValidTo("2026-09-02");
        event.setTarget(new BannerTextScreen());
        if (dbid != null) {
            event.getTarget().getProperties().put("dbid", dbid);
        }
        return event;
    }

    @Test
    public void todayEventsWithoutIdAndPastRegistrationsInAnyLocale() throws Exception {
        // today early in the month: the same day of the next month in the last row is not today
        CalendarAdapter adapter = new CalendarAdapter(phone.app());
        Field today = CalendarAdapter.class.getDeclaredField("currentDate");
        today.setAccessible(true);
        today.set(adapter, new GregorianCalendar(2026, Calendar.SEPTEMBER, 2));
        adapter.setMonth(new GregorianCalendar(2026, Calendar.SEPTEMBER, 1));
        assertTrue(adapter.getItem(adapter.getCurrentDatePos()).isWithinDay(2, Calendar.SEPTEMBER, 2026));
        // an event without id and one with id on the same day
        adapter.addEvent(event("Stammtisch", null));
        adapter.addEvent(event("Workshop", "704"));
        assertEquals(2, adapter.getEvents().size());

        // a past registration goes, a coming one stays, also where the device writes other digits
        phone.app().getSharedPreferences("IOM", 0).edit()
                .putString("reg_events", "699?" + day(-1) + "#704?" + day(1) + "#").commit();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            EventHandler.cleanUpLocalEvents(phone.app());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("704?" + day(1) + "#", phone.app().getSharedPreferences("IOM", 0).getString("reg_events", ""));
    }
}
