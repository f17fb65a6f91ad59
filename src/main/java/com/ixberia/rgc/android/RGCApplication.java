/*
 * Abstract application base that keeps app-wide settings in public static fields, which other
 * classes read directly and can reassign to swap styling, screens, adapters, handlers and service
 * endpoints. Each instance holds a map of contents keyed by ID, a stack that carries data from one
 * activity to the next, and a facebook flag. MultiDex is installed when the base context is
 * attached, before onCreate. Screens the framework does not handle itself are passed to the
 * optional SCREEN_HANDLER.
 */
package com.ixberia.rgc.android;

import android.content.Context;
import android.location.Location;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.activity.BannerTextScreenActivity;
import com.ixberia.rgc.android.activity.CouponScreenActivity;
import com.ixberia.rgc.android.activity.EinstellungenScreenActivity;
import com.ixberia.rgc.android.activity.POIDetailsScreenActivity;
import com.ixberia.rgc.android.activity.POIScreenMapActivity;
import com.ixberia.rgc.android.activity.RegisterScreenActivity;
import com.ixberia.rgc.android.activity.ReservationScreenActivity;
import com.ixberia.rgc.android.components.IProgress;
import com.ixberia.rgc.android.components.IconMenuListAdapter;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.helpers.ItemMarkerInterface;
import com.ixberia.rgc.android.helpers.StylingHelperInterface;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.helpers.TextHandlerInterface;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.Screen;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Basisklasse für alle RGC Applikationen.
 */
public abstract class RGCApplication extends MultiDexApplication {

    private static final String TAG = "RGCApplication";

    // Standardwerte
    public static String PREFERENCES;
    /**
     * German is the default language code.
     */
    public static String DEFAULT_LANGUAGE = "de";
    public static List<String> SUPPORTED_LANGUAGES;
    /**
     * While this stays null, IOMReceiver falls back to R.drawable.icon for notifications.
     */
    @DrawableRes
    public static Integer NOTIFICATION_ICON_RID = null;

    // Applikationsdaten
    public static Map<String, String> MAP_INTERESTS;
    public static Location MY_LOCATION;
    public static Integer NOTIFICATION_COLOR;
    /**
     * This starts null and getStatus returns it unchanged, so callers must allow for null.
     */
    public static Boolean STATUS = null;

    // Styling
    public static StylingHelperInterface STYLING_HELPER;
    public static boolean SCROLLING_HIDES_BTS_BANNER = false;
    public static boolean SCROLLING_HIDES_MS_BANNER = false;
    public static int STATIC_MENU_ITEM_BACKGROUND_RES;
    public static int DYNAMIC_MENU_ITEM_BACKGROUND_RES;
    public static int SETTINGS_SCREEN_BACKGROUND_RES;
    public static int TEXT_SCREEN_BACKGROUND_RES;
    public static int RES_BUTTON;
    public static int RES_BUTTON_2;
    public static int RES_BUTTON_3;
    public static int RES_BUTTON_TEXT_COLOR;
    public static int RES_BUTTON_2_TEXT_COLOR;
    public static int RES_BUTTON_3_TEXT_COLOR;
    public static int RES_BUTTON_POI;
    public static int BTX_WEBVIEW_BG_COLOR;
    public static int APPICON;
    public static int MENU_SCREEN_BACKGROUND_RES;
    public static int ROOT_MENU_SCREEN_BACKGROUND_RES;
    public static int NAVBAR_BACKGROUND_RES;
    public static int ROOT_NAVBAR_BACKGROUND_RES;
    public static java.lang.String FONT_NAVBAR;
    public static java.lang.String FONT_NAVBAR_ROOT_SCREEN;
    public static String CLIENT_WEBSITE;

    // Callback für den ProgressDialog
    public static com.ixberia.rgc.android.components.IProgress PROGRESS_CLASS;
    // Anpassung für BannerTextScreen
    public static BannerTextScreenActivity.WebViewCreator BTX_WEB_CLIENT_CREATOR = new BannerTextScreenActivity.DefaultWebViewCreator();
    public static POIDetailsScreenActivity.WebViewCreator POI_WEB_CLIENT_CREATOR = null;
    /**
     * Default factory for the icon menu list adapter; assigning another builder here swaps the
     * BaseAdapter that is created for the same list items.
     */
    public static IconMenuAdapterBuilder ICON_MENU_SCREEN_ADAPTER_CREATOR = new IconMenuAdapterBuilder() {
        @Override
        public BaseAdapter create(@NonNull Context context, @NonNull List<ListItem> listItems) {
            return new IconMenuListAdapter(context, listItems);
        }
    };

    /**
     * Display option types in a fixed sequence; the array is public and static, so this order and
     * any change to it apply app-wide.
     */
    public static DisplayOption.Type DISPLAY_OPTION_ORDER[] = new DisplayOption.Type[]{
            DisplayOption.Type.Alphabetic,
            DisplayOption.Type.Categorized,
            DisplayOption.Type.POIList,
            DisplayOption.Type.POIMap,
            DisplayOption.Type.POIAR
    };

    // POI Map
    public static int MAX_NUM_POIS;
    public static int RADIUS_POI_VISIBILITY;
    public static int RADIUS_MIN_ONE_POI_VISIBILITY;
    public static int RADIUS_MAP_VISIBILITY;
    public static POIScreenMapActivity.MapsMarkerProvider MAPS_MARKER_PROVIDER = new POIScreenMapActivity.ColoredMapsMarkerProvider(0f);

    // Anpassung für SearchScreen etc
    public static ItemMarkerInterface ITEM_MARKER;
    public static IconMenuListAdapter.ItemHighlightProvider ITEM_HIGHLIGHT_PROVIDER;
    /**
     * These default to the framework's own marker drawable and menu text color; apps can point
     * them at their own resources.
     */
    public static int LIST_ITEM_MARKER = R.drawable.marker;
    public static int MENU_ITEM_TEXT_COLOR = R.color.MENU_ITEM_TEXT_COLOR;

    // Anpassung für CouponScreen
    public static Map<Integer, String> COUPON_VALIDITY;
    public static CouponScreenActivity.CouponObserver COUPON_OBSERVER = null;
    public static int COUPONS_MARKER;
    public static boolean COUPONS_MARKER_ANIMATED = false;
    public static int COUPON_INFO_BUTTON;

    // Anpassung für Textverarbeitung
    public static TextHandlerInterface TEXT_HANDLER;

    // Schnittstelle zu IOM
    public static String WEBSERVICE_URL;
    public static String WEBSERVICE_TEST_URL;
    public static String WEBSERVICE_USERNAME;
    public static String WEBSERVICE_PASSWORD;
    public static String WEBSERVICE_SIGNUP_URL;

    // Push-Nachrichten
    public static String PUSH_SENDER_AUTHENTICATION;

    // Feedback
    public static Long DEFAULT_PHONE;

    // Anpassung für Veranstaltungsmodul
    public static boolean USE_EVENTS_MODULE = true;
    public static final String ID_VERANSTALTUNGEN = "VERANSTALTUNGEN";
    /**
     * This array is static and grows through addAppContentID, so every instance shares one list of
     * known content IDs, which starts with the events ID alone.
     */
    public static String[] appContentIDs = new String[]{ID_VERANSTALTUNGEN};

    public static int SPLASH_OFFSET = 0;
    public static int SYNC_OFFSET;

    // Anpassung für Transitions
    public static int TRANSITION_DURATION = 300;
    // Anpassung für Hotelmodus
    public static boolean HOTELMODE = true;

    // Anpassung für Wikitude/AR
    public static String WIKITUDE_API_KEY = "";

    // Anpassung für Styling
    public static int DEFAULT_CELL_BACKGROUND;
    public static int DEFAULT_BANNER;
    /**
     * The settings, registration and reservation screens default to the framework's activities;
     * reassigning these fields changes which class is used.
     */
    public static java.lang.Class<?> SETTINGS_CLASS = EinstellungenScreenActivity.class;
    public static Class<?> REGISTRATION_CLASS = RegisterScreenActivity.class;
    public static java.lang.String CLIENT_TWITTER_KEY;
    public static java.lang.String CLIENT_TWITTER_SECRET;
    public static String YOUTUBE_DEVELOPER_KEY = null;
    public static Class<?> RESERVATION_CLASS = ReservationScreenActivity.class;
    public static UnknownScreenHandler SCREEN_HANDLER = null;
    public static android.webkit.WebViewClient WEB_VIEW_CLIENT = null;
    public static Integer LIST_DIVIDER_COLOR_RES = null;
    public static String CLIENT_FACEBOOK_ID;

    //TabScreens
    public static java.lang.Class<?> TABHOST_CLASS;
    public static java.lang.Class<?> TAB_ONE_CLASS;
    public static java.lang.Class<?> TAB_TWO_CLASS;
    public static java.lang.Class<?> TAB_THREE_CLASS;
    public static java.lang.Class<?> TAB_FOUR_CLASS;
    public static java.lang.Class<?> TAB_FIVE_CLASS;

    /**
     * Content objects keyed by content ID. setAppContents replaces the whole map with the caller's
     * map, and addAppContent sets a single entry.
     */
    private Map<String, Content> appContents = new HashMap<>();
    /**
     * setNextActivityData pushes, getNextActivityData reads the top without removing it, and
     * getPreviousActivityData removes it, so the earlier entry is on top again only after one pop
     * for each push.
     */
    private Stack<Object> nextActivityData = new Stack<>();
    private boolean facebook = false;
    public static java.lang.Class<?> SELECTION_CLASS;
    public static java.lang.Class<?> STARTUP_CLASS;

    public Boolean getStatus() {
        return STATUS;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here lets classes in secondary dex files load on platforms without
        // native multidex support; it follows super.attachBaseContext because it needs the
        // attached context.
        MultiDex.install(this);
    }

    public void setAppContents(Map<String, Content> appContents) {
        this.appContents = appContents;
    }

    public Map<String, Content> getAppContents() {
        return appContents;
    }

    public void addAppContent(String appContentID, Content content) {
        // Map.put replaces any existing entry with the same ID.
        appContents.put(appContentID, content);
    }

    public void setNextActivityData(Object obj) {
        try {
            nextActivityData.push(obj);
        } catch (NullPointerException e) {
            // On a NullPointerException the error is logged and the app is restarted at
            // STARTUP_CLASS instead of going on without the data.
            Log.e(TAG, "", e);
            SystemHelper.restart(this, STARTUP_CLASS);
        }
    }

    public Object getNextActivityData() {
        try {
            // Peek leaves the entry on the stack, so repeated calls return the same object until
            // getPreviousActivityData pops it.
            return nextActivityData.peek();
        } catch (EmptyStackException e) {
            // With an empty stack the app is restarted at STARTUP_CLASS and null is returned, so
            // callers must handle null.
            Log.e(TAG, "", e);
            SystemHelper.restart(this, STARTUP_CLASS);
            return null;
        }
    }

    public Object getPreviousActivityData() throws EmptyStackException {
        // This returns null on an empty stack instead of letting pop throw, so calls beyond the
        // number of pushes just yield null.
        if (nextActivityData.isEmpty()) {
            return null;
        }
        return nextActivityData.pop();
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public void addAppContentID(String id) {
        boolean known = false;
        // The linear scan has no early exit; known ends true if any entry equals the id.
        for (String knownId : appContentIDs) {
            if (knownId.equals(id)) {
                known = true;
            }
        }
        // For example, adding "X" to {"VERANSTALTUNGEN"} gives an array of length 2 with "X" last,
        // and adding "X" again leaves the array unchanged.
        if (!known) {
            // Arrays cannot grow, so the entries are copied into an array one element longer and
            // the new id is written to the last slot.
            final String[] grown = new String[appContentIDs.length + 1];
            System.arraycopy(appContentIDs, 0, grown, 0, appContentIDs.length);
            appContentIDs = grown;
            appContentIDs[appContentIDs.length - 1] = id;
        }
    }

    /**
     * Implementations are set as SCREEN_HANDLER; handleCustomScreen passes them the screen and the
     * current activity and returns their boolean result.
     */
    public interface UnknownScreenHandler {
        public boolean handleScreen(ActionScreenActivity currentContext, Screen screen);
    }

    public boolean handleCustomScreen(Screen screen, ActionScreenActivity activity) {
        // Without a handler this returns false, so the caller learns the screen was not handled
        // here.
        if (SCREEN_HANDLER != null) {
            return SCREEN_HANDLER.handleScreen(activity, screen);
        }

        return false;
    }

    // Schnittstellen
    public interface IconMenuAdapterBuilder {
        /**
         * Builds the adapter for an icon menu list from the given items;
         * ICON_MENU_SCREEN_ADAPTER_CREATOR holds the implementation in use.
         */
        BaseAdapter create(@NonNull Context context, @NonNull List<ListItem> listItems);
    }

}
