/*
 * Shows a calendar of events taken from the TaggedMenuItem entries of a MenuScreen, with a list
 * below it of the events for the chosen day, or of all events. The screen comes from the
 * application's next-activity data, or else from the one stored in EventHandler. Tapping a list
 * row passes the event's target through the same next-activity data and opens
 * BannerTextScreenActivity in the parent ActivityStack. The icons on each row toggle registration
 * for that event. They run an EventRegistrationTask, after a yes/no dialog when
 * CONFIRM_REQUEST_DIALOG is set. The calendar listener and the slide button both refill the list
 * adapter, and eventRegistrationStatusChanged redraws it so the icons show the current
 * registration state.
 */
package com.ixberia.rgc.android.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.BannerTextScreenActivity;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.calendar.components.CalendarView;
import com.ixberia.rgc.android.calendar.model.EventHandler;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.TaggedMenuItem;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CalendarActivity extends ActionScreenActivity {

    /**
     * Static and mutable; when false, a registration toggle runs its task at once, without asking.
     */
    public static boolean CONFIRM_REQUEST_DIALOG = true;

    private MenuScreen menuScreen;

    private CalendarView calendarView;

    private CalendarAdapter adapter;

    private EventAdapter eventAdapter;

    private ListView listview;

    /**
     * Only TaggedMenuItem entries become calendar events, and any other menu item is skipped.
     */
    private void initAdapter(MenuScreen menuScreen, CalendarAdapter adapter) {
        List<TaggedMenuItem> taggedItems = new LinkedList<>();
        for (MenuItem item : menuScreen.getMenuItems()) {
            if (item instanceof TaggedMenuItem) {
                taggedItems.add((TaggedMenuItem) item);
            }
        }

        adapter.addEvents(taggedItems);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // menuScreen is set in onCreate, which always runs before onStart, so the tracked name
        // carries the screen title. If onCreate finished early, the screen is null and the name is
        // null.
        Analyzer.getInstance().onActivityStart(this, menuScreen);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_activity_main);

        // Any exception during setup is logged by the catch at the end, not rethrown, so later
        // steps are skipped.
        try {
            final RGCApplication app = (RGCApplication) getApplicationContext();
            if (menuScreen == null) {
                // The screen handed on in the application's next-activity data wins, and is stored
                // for later instances. The one stored in EventHandler is used when none is handed on.
                if (app.getNextActivityData() != null && app.getNextActivityData() instanceof MenuScreen) {
                    menuScreen = (MenuScreen) app.getNextActivityData();
                    EventHandler.setMenuScreen(menuScreen);
                } else if (EventHandler.getMenuScreen() != null) {
                    menuScreen = EventHandler.getMenuScreen();
                }

                if (menuScreen == null) {
                    Log.e(getClass().toString(), "menuScreen == null");
                    finish();
                    return;
                }
            }

            // Must follow the screen lookup, because setNavbar reads menuScreen's title.
            setNavbar();

            EventHandler.cleanUpLocalEvents(this);

            // set up the calendar view and its adapter
            calendarView = ((CalendarView) findViewById(R.id.calendarView));
            final CalendarListener calendarListener = new CalendarListener();
            this.calendarView.setOnItemClickListener(calendarListener);
            this.calendarView.setSlideClickListener(new SlideClickListener());
            adapter = new CalendarAdapter(this);
            initAdapter(menuScreen, adapter);
            this.calendarView.setAdapter(adapter);

            // this is the adapter that feeds the listview.
            eventAdapter = new EventAdapter(this, adapter);

            listview = (ListView) findViewById(R.id.listview);
            listview.setAdapter(eventAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TaggedMenuItem item = eventAdapter.getItem(position);

                    // The next activity reads its screen from the application's next-activity
                    // data, as this activity does above.
                    app.setNextActivityData(item.getTarget());

                    // The parent is cast to ActivityStack, so this activity must be hosted inside
                    // one.
                    makeCustomIntent(new Intent(), (ActivityStack) CalendarActivity.this.getParent(), BannerTextScreenActivity.class);
                }
            });

            // show the events of the current date, if it is part of the calendar
            int currentDayPos = adapter.getCurrentDatePos();

            // A negative position means the current date is not in the calendar, and the list then
            // keeps all events.
            if (currentDayPos >= 0) {
                Collection<TaggedMenuItem> currentEvents = adapter.getEventForItemPos(currentDayPos);
                if (currentEvents != null && !currentEvents.isEmpty()) {
                    calendarListener.handleEvents(currentEvents);
                } else {
                    calendarListener.handleNoEventsFound();
                }
            }
        } catch (Exception e) {
            Log.e(getClass().toString(), "Error in onCreate()", e);
        }
    }

    /**
     * Registers for the event when the user is not registered yet, and otherwise unregisters. A
     * new task is built for each request.
     */
    private void handleRegisterRequest(final TaggedMenuItem event) {
        EventHandler.RequestType requestType = EventHandler.RequestType.REGISTER;
        if (EventHandler.isRegistered4Event(this, event)) {
            // unregister
            requestType = EventHandler.RequestType.UNREGISTER;
        }

        final EventRegistrationTask task = new EventRegistrationTask(this, event, requestType, true);

        if (CONFIRM_REQUEST_DIALOG) {

            // The dialog is built on the parent activity, which hosts this one.
            AlertDialog.Builder builder = new AlertDialog.Builder(getParent(), R.style.DefaultTheme_Dialog);
            String message = null;
            switch (requestType) {
                case REGISTER:
                    builder.setTitle(R.string.calendar_register_confirm_dialog_title);
                    // The message format is filled with the event's label.
                    message = String.format(getText(R.string.calendar_register_confirm_dialog_message).toString(), event.getLabel());
                    break;
                case UNREGISTER:
                    builder.setTitle(R.string.calendar_unregister_confirm_dialog_title);
                    message = String.format(getText(R.string.calendar_unregister_confirm_dialog_message).toString(), event.getLabel());
                    break;
            }

            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The task runs only when the user confirms, and "no" just closes the dialog.
                    task.execute();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else
            task.execute();


    }

    protected void setNavbar() {
        TextView titleView = (TextView) findViewById(R.id.navbarTitle);
        titleView.setText(menuScreen.getTitle());
        // A resource id of zero or below means no custom navbar background.
        if (RGCApplication.NAVBAR_BACKGROUND_RES > 0) {
            titleView.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
        }
        // The font is loaded from assets only when a non-empty path is set.
        if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
            titleView.setTypeface(Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR));
        }
    }

    /**
     * Redraws the list rows, and each one calls isRegistered4Event again to pick its icons.
     */
    public void eventRegistrationStatusChanged() {
        eventAdapter.notifyDataSetChanged();
    }

    /**
     * onCreate calls handleEvents and handleNoEventsFound directly with the current date's events,
     * besides the calls made through the parent listener.
     */
    public class CalendarListener extends CalendarOnClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
        }

        @Override
        protected void handleNoEventsFound() {

            eventAdapter.clear();
        }

        @Override
        protected void handleEvents(Collection<TaggedMenuItem> events) {

            // Clears the list before adding, so it shows only the given day's events and never
            // adds to an earlier day's list.
            eventAdapter.clear();
            for (TaggedMenuItem e : events) {
                eventAdapter.add(e);
            }

            eventAdapter.notifyDataSetChanged();
        }
    }

    public class SlideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Hiding the calendar shows all events again and clears the selected day. Showing it
            // leaves the list as it is.
            if (calendarView.isCalendarVisible()) {
                calendarView.slideUp(CalendarActivity.this);
                eventAdapter.reset();
                calendarView.getOnItemClickListener().unselect();
            } else {
                calendarView.slideDown(CalendarActivity.this);
            }
        }
    }

    public class EventAdapter extends ArrayAdapter<TaggedMenuItem> {
        public EventAdapter(Context context, CalendarAdapter adapter) {
            super(context, R.layout.list_item, adapter.getEvents());
        }

        public void reset() {
            clear();
            // Refills from the calendar view's adapter, the same source used when this adapter was
            // built.
            for (TaggedMenuItem event : calendarView.getAdapter().getEvents()) {
                add(event);
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as it is; its text, icons and listeners are all set again
            // below.
            if (v == null) {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.calendar_list_item, null);
            }

            TextView titleView = (TextView) v.findViewById(R.id.item_title);
            ImageView icon = (ImageView) v.findViewById(R.id.item_icon);
            ImageView icon2 = (ImageView) v.findViewById(R.id.item_icon_2);
            final TaggedMenuItem item = this.getItem(position);

            titleView.setText(item.getLabel());


            // The first icon shows the current state and the second the action a tap will take.
            // Both toggle the registration.
            if (EventHandler.isRegistered4Event(CalendarActivity.this, item)) {
                icon.setImageResource(R.drawable.event_registered);
                icon2.setImageResource(R.drawable.event_unregister);
            } else {
                icon.setImageResource(R.drawable.event_not_registered);
                icon2.setImageResource(R.drawable.event_register);
            }

            // The listener keeps this bind's item, so a recycled row always toggles the event it
            // now shows.
            View.OnClickListener registerToggle = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleRegisterRequest(item);
                }
            };

            icon.setOnClickListener(registerToggle);
            icon2.setOnClickListener(registerToggle);

            return v;
        }
    }
}
