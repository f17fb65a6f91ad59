package com.ixberia.rgc.android.calendar.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.TaggedMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TODO: [low] class not android independent, improve?
 */
public class EventHandler {

    // URL format: URL_SUFFIX params...
    private static final String URL = RGCApplication.WEBSERVICE_URL.substring(0, RGCApplication.WEBSERVICE_URL.lastIndexOf("/"));
    /**
     * Cuts WEBSERVICE_URL after its last '/' and appends "/event". For example, "a/b/ws" becomes
     * "a/b/event".
     */
    private static final String URL_SUFFIX = "/event";

    /**
     * Timeouts in milliseconds: 15 s to connect and 10 s waiting for data.
     */
    private static final int SOCKET_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 15000;

    // parameters for REST-call
    private static final String PARAMETER_UID = "cl";
    private static final String PARAMETER_REG = "reg";
    private static final String PARAMETER_SCR = "scr";

    // Keys for Preferences
    public static final String REGISTERED_EVENTS = "reg_events";
    private static final String SP_UID = "userid";

    private static final String SCREEN_DBID = "dbid";

    // delimiter for events in SP ("event1#event2#event3")
    public static final String EVENT_DELIMITER = "#";
    /**
     * Stored as "id?date#id?date#". Every entry ends with '#'. Ids must contain neither '#' nor
     * '?', or the string would not parse back.
     */
    public static final String EVENT_DATE_DELIMITER = "?";

    // ref. to MenuScreen for Events
    private static MenuScreen menuScreen = null;

    // cached registered events: ID -> date
    private static Map<String, String> events = null;

    private EventHandler() {}

    public enum RequestType {
        /**
         * getValue() is sent as the "reg" parameter: 1 registers, 0 unregisters.
         */
        REGISTER(1), UNREGISTER(0);

        private int value;

        RequestType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns the MenuScreen for Events.
     *
     * @return
     */
    public static synchronized MenuScreen getMenuScreen() {
        return menuScreen;
    }

    /**
     * Sets the MenuScreen for Events.
     *
     * @param menu
     */
    public static synchronized void setMenuScreen(MenuScreen menu) {
        menuScreen = menu;
    }

    /**
     * Creates the URL for Register/Unregister a given Event.
     *
     * @param event
     * @param context
     * @param requestType
     * @return
     */
    private static String createRegistrationUrl(TaggedMenuItem event, Context context, RequestType requestType) {
        SharedPreferences settings = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        // When no user id has been stored yet, 0 is sent.
        int userid = settings.getInt(SP_UID, 0);
        // Result: "<base>/event?cl=<userid>&reg=<0|1>&scr=<dbid>".
        return URL + URL_SUFFIX + "?" + PARAMETER_UID + "=" + userid + "&" + PARAMETER_REG + "=" + requestType.getValue() + "&"
                + PARAMETER_SCR + "=" + event.getTarget().getProperties().get(SCREEN_DBID);
    }

    /**
     * Unregister from Event.
     *
     * @param event
     * @param context
     */
    public static boolean unRegisterFromEvent(TaggedMenuItem event, Context context) {
        Object eventId = event.getTarget().getProperties().get(SCREEN_DBID);
        // If the event is not registered locally, this returns true and sends no request.
        String registeredDate = getRegisteredEvents(context).get(eventId);
        if (registeredDate == null)
            return true;

        String url = createRegistrationUrl(event, context, RequestType.UNREGISTER);
        // The local list changes only after the server answers 200.
        boolean success = sendRequestToServer(url);
        if (success) {
            removeEventLocal(event, context);
        }
        return success;
    }

    /**
     * Register on Event.
     *
     * @param event
     * @param context
     */
    public static boolean register4Event(TaggedMenuItem event, Context context) {
        Object eventId = event.getTarget().getProperties().get(SCREEN_DBID);
        // If the event is already registered locally, this returns true and sends no request.
        String registeredDate = getRegisteredEvents(context).get(eventId);
        if (registeredDate != null)
            return true;

        String url = createRegistrationUrl(event, context, RequestType.REGISTER);
        boolean success = sendRequestToServer(url);
        if (success) {
            addEventLocal(event, context);
        }
        return success;
    }

    /**
     * Remove event from events-map and save shared preferences.
     *
     * @param event
     * @param context
     */
    private static void removeEventLocal(TaggedMenuItem event, Context context) {
        getRegisteredEvents(context).remove(event.getTarget().getProperties().get(SCREEN_DBID));
        saveChanges(context);
    }

    /**
     * Add event to events-map and save shared preferences.
     *
     * @param event
     * @param context
     */
    private static void addEventLocal(TaggedMenuItem event, Context context) {
        getRegisteredEvents(context).put((String) event.getTarget().getProperties().get(SCREEN_DBID), event.getValidTo());
        saveChanges(context);
    }

    /**
     * Save the events to shared preferences.
     *
     * @param context
     */
    private static void saveChanges(Context context) {
        // Requires events to be loaded, which every caller ensures first. The TreeMap writes ids
        // in sorted order, so the saved string is stable.
        SharedPreferences settings = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        StringBuilder sb = new StringBuilder();
        for (String key : events.keySet()) {
            sb.append(key + EVENT_DATE_DELIMITER + events.get(key) + EVENT_DELIMITER);
        }
        editor.putString(REGISTERED_EVENTS, sb.toString());
        // commit() writes synchronously before returning.
        editor.commit();
        // events is not null here, so this returns the same map rather than rereading preferences.
        events = getRegisteredEvents(context);
    }

    /**
     * Prepare a new get-request to the server, return true if 200 ok returned.
     *
     * @param url
     * @return
     */
    protected static boolean sendRequestToServer(String url) {
        // A null url counts as success and sends nothing.
        if (url == null) {
            return true;
        }
        // This is a blocking network call, so callers must run it off the UI thread.
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
        // the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        HttpGet httpGet = new HttpGet(url);

        // Response and method call
        HttpResponse response;

        try {
            response = httpClient.execute(httpGet);
            // Only status 200 counts as success. Any other code, including other 2xx codes,
            // returns false.
            int rc = response.getStatusLine().getStatusCode();
            // 200 OK response
            return rc == HttpStatus.SC_OK;
        } catch (Exception ex) {
            // Any exception, such as a timeout or no network, is logged and reported as failure.
            Log.i(EventHandler.class.toString(), "Error on registration for event", ex);
            // failed...
            return false;
        }

    }

    /**
     * Returns Map of all registered events: ID -> Date
     *
     * @param context
     * @return
     */
    public static Map<String, String> getRegisteredEvents(Context context) {
        if (events == null) {
            SharedPreferences settings = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
            String eventStr = settings.getString(REGISTERED_EVENTS, "");
            Map<String, String> result = new TreeMap<String, String>();
            // split drops the trailing empty piece left by the final '#'.
            if (eventStr != null && !eventStr.isEmpty()) {
                // events stored as single line
                String[] entries = eventStr.split(EVENT_DELIMITER);
                for (String s : entries) {
                    // Every entry must contain '?'. The id is the text before the first '?', and
                    // the date is everything after it.
                    int pos = s.indexOf(EVENT_DATE_DELIMITER);
                    result.put(s.substring(0, pos), s.substring(pos + 1));
                }
            }
            events = result;
        }
        return events;
    }

    /**
     * Checks if the event is already locally registered.
     *
     * @param context
     * @param event
     * @return true, in case the event (only ID is checked) is already locally registered (date not checked yet)
     */
    public static boolean isRegistered4Event(Context context, TaggedMenuItem event) {
        getRegisteredEvents(context); // force read if not done yet
        String id = (String) event.getTarget().getProperties().get(SCREEN_DBID);
        return ((id != null) && (events.get(id) != null));
    }

    /**
     * Unregister from all events.
     *
     * @param context
     */
    public static void deleteAllEvents(Context context) {
        // reset preferences
        SharedPreferences settings = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears only the local list; the server is not told. Nulling the cache makes the next
        // read reload it, which will then be empty.
        editor.remove(REGISTERED_EVENTS);
        editor.commit();
        events = null;
    }

    /**
     * Removes and saves: events in local cache, where valid-to date is before 'today'
     *
     * @param context
     */
    public static void cleanUpLocalEvents(Context context) {
        getRegisteredEvents(context); // force read if not done yet

        // Dates are compared as strings, which matches date order only while stored valid-to
        // values use the same zero-padded yyyy-MM-dd form with ASCII digits, as written here.
        String currentDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Iterator<String> iterator = events.keySet().iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            String dateStr = events.get(id);
            // Removes only dates strictly before today; an event ending today is kept.
            if (currentDateStr.compareTo(dateStr) > 0) {
                // Uses iterator.remove, so the map is not changed behind the loop.
                iterator.remove();
            }
        }

        saveChanges(context);
    }

    /**
     * Returns the shared preference
     *
     * @param context
     * @return
     */
    public static String getString(Context context) {
        // Returns the raw stored string, not the cached map.
        getRegisteredEvents(context); // force read if not done yet

        SharedPreferences settings = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        return settings.getString(REGISTERED_EVENTS, "");
    }

}
