package com.ixberia.iom;

import com.ixberia.iom.activity.NewsActivity;
import com.ixberia.iom.activity.SalesActivity;
import com.ixberia.iom.activity.StartupActivity;
import com.ixberia.iom.activity.SupportActivity;
import com.ixberia.iom.activity.TabHostActivity;
import com.ixberia.iom.activity.TrainerPoolActivity;
import com.ixberia.iom.activity.TrainingsActivity;
import com.ixberia.iom.helper.IconMenuItemMarker;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.sync.SyncUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Application of the IOM app. The framework reads its configuration from the statics of
 * RGCApplication; they are set here, so that receivers and services started in a process without
 * any activity find them too.
 */
public class IOMApplication extends RGCApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        PREFERENCES = "IOM";

        STARTUP_CLASS = StartupActivity.class;
        TABHOST_CLASS = TabHostActivity.class;
        // Order of the tabs in TabHostActivity: sales, news, trainings, trainer pool, support.
        TAB_ONE_CLASS = SalesActivity.class;
        TAB_TWO_CLASS = NewsActivity.class;
        TAB_THREE_CLASS = TrainingsActivity.class;
        TAB_FOUR_CLASS = TrainerPoolActivity.class;
        TAB_FIVE_CLASS = SupportActivity.class;

        // RGC web service
        WEBSERVICE_URL = getString(R.string.webserviceUrl);
        WEBSERVICE_USERNAME = getString(R.string.webserviceUser);
        WEBSERVICE_PASSWORD = getString(R.string.webservicePassword);
        PUSH_SENDER_AUTHENTICATION = getString(R.string.gcmSenderId);
        // Twitter (share): the app's consumer key and secret
        CLIENT_TWITTER_KEY = getString(R.string.twitterConsumerKey);
        CLIENT_TWITTER_SECRET = getString(R.string.twitterConsumerSecret);
        SUPPORTED_LANGUAGES = Arrays.asList("de", "en");
        // A startup sync is due when the background sync has not run within its interval (minutes).
        SYNC_OFFSET = getResources().getInteger(R.integer.sync_intervall_minutes);
        // The background sync: its account and its periodic sync at that interval.
        SyncUtils.createSyncAccount(this);

        ITEM_MARKER = new IconMenuItemMarker();

        // Interests offered in the settings and the registration: key -> label, in array order.
        String[] interestKeys = getResources().getStringArray(R.array.interest_keys);
        String[] interestLabels = getResources().getStringArray(R.array.interest_labels);
        MAP_INTERESTS = new LinkedHashMap<String, String>();
        for (int i = 0; i < interestKeys.length; i++) {
            MAP_INTERESTS.put(interestKeys[i], interestLabels[i]);
        }

        // Contents read by the tabs and the startup (VERANSTALTUNGEN is in appContentIDs already)
        addAppContentID("SALES");
        addAppContentID("NEWS");
        addAppContentID("MY_UPCOMING_TRAININGS");
        addAppContentID("MY_PAST_TRAININGS");
        addAppContentID("ALL_TRAINERS_EXTENDED");
        addAppContentID("ANSPRECHPARTNER");
        addAppContentID("RICHTLINIEN");
        addAppContentID("HANDBUCH");
        addAppContentID("KONZEPT");
        addAppContentID("IMPRESSUM");
        addAppContentID("NOREG");
    }
}
