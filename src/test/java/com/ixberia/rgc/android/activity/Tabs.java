package com.ixberia.rgc.android.activity;

import android.content.Intent;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.synch.Synchronizer;

import java.net.URL;
import java.util.Map;

/**
 * Brings the phone to the tab host the way the startup does: the app's Synchronizer fetches and
 * caches the contents from the replacement RGC web service, the application gets them
 * (setAppContents) and TABHOST_CLASS starts with the sales tab.
 */
final class Tabs {

    private Tabs() {
    }

    /**
     * @param extra screens that the app hands over besides the sample content, listed at the end
     *              of the sales tab as menu items
     */
    static Phone open(Screen... extra) throws Exception {
        Phone phone = new Phone().withServers();
        RGCApplication acc = (RGCApplication) phone.app();
        Synchronizer sync = new Synchronizer(acc, null, new URL(RGCApplication.WEBSERVICE_URL),
                RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.appContentIDs);
        sync.setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
        sync.getSupportedLanguages().addAll(RGCApplication.SUPPORTED_LANGUAGES);
        sync.synchronize(0);
        acc.setAppContents(sync.getLastSynchResp().getContents());
        for (Screen screen : extra) {
            MenuItem item = new MenuItem();
            item.setLabel(screen.getTitle());
            item.setTarget(screen);
            ((MenuScreen) screen(phone, "SALES")).getMenuItems().add(item);
        }
        phone.launch(new Intent(acc, RGCApplication.TABHOST_CLASS));
        return phone;
    }

    /** The screen of a synced content. */
    static Screen screen(Phone phone, String connectorId) {
        Map<String, Content> contents = ((RGCApplication) phone.app()).getAppContents();
        return contents.get(connectorId).getScreen();
    }
}
