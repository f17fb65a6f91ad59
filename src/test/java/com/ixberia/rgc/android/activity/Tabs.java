package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Button;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.synch.ExternalResources;
import com.ixberia.rgc.android.synch.Synchronizer;

import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

/**
 * Brings the phone to the tab host the way the startup does: the app's Synchronizer fetches and
 * caches the contents from the replacement RGC web service, the application gets them
 * (setAppContents) and TABHOST_CLASS starts with the sales tab.
 */
final class Tabs {

    private Tabs() {
    }

    static Phone open(Screen... extra) throws Exception {
        return launch(synced(), extra);
    }

    /**
     * A new phone, as a new process: the app's resource cache (a singleton) and the file
     * provider's roots (kept statically per authority) lie in this phone's storage.
     */
    static Phone phone() {
        ReflectionHelpers.setField(ExternalResources.getInstance(), "rootDir", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return new Phone();
    }

    /** A phone whose app has synced the contents, before the tab host starts. */
    static Phone synced() throws Exception {
        Phone phone = phone().withServers();
        RGCApplication acc = (RGCApplication) phone.app();
        Synchronizer sync = new Synchronizer(acc, null, new URL(RGCApplication.WEBSERVICE_URL),
                RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.appContentIDs);
        sync.setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
        sync.getSupportedLanguages().addAll(RGCApplication.SUPPORTED_LANGUAGES);
        sync.synchronize(0);
        acc.setAppContents(sync.getLastSynchResp().getContents());
        return phone;
    }

    /**
     * Starts the tab host.
     *
     * @param extra screens that the app hands over besides the sample content, listed at the end
     *              of the sales tab as menu items
     */
    static Phone launch(Phone phone, Screen... extra) {
        for (Screen screen : extra) {
            MenuItem item = new MenuItem();
            item.setLabel(screen.getTitle());
            item.setTarget(screen);
            ((MenuScreen) screen(phone, "SALES")).getMenuItems().add(item);
        }
        phone.launch(new Intent(phone.app(), RGCApplication.TABHOST_CLASS));
        return phone;
    }

    /** The screen of a synced content. */
    static Screen screen(Phone phone, String connectorId) {
        return ((RGCApplication) phone.app()).getAppContents().get(connectorId).getScreen();
    }

    static ActionScreen actionScreen(String title, Action... actions) {
        ActionScreen screen = new ActionScreen();
        screen.setTitle(title);
        for (Action action : actions) {
            screen.getActions().add(action);
        }
        return screen;
    }

    /** A banner text screen whose details button leads to the target. */
    static BannerTextScreen withButton(String title, String label, Screen target) {
        BannerTextScreen bts = new BannerTextScreen();
        bts.setTitle(title);
        Button button = new Button();
        button.setLabel(label);
        button.setTarget(target);
        bts.setButton(button);
        return bts;
    }

    /** The intent the app sent to another app last. */
    static Intent sent(Phone phone) {
        assertTrue("no intent to another app", !phone.external.isEmpty());
        return phone.external.get(phone.external.size() - 1);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Phone phone, int id) {
        return (T) phone.shown().findViewById(id);
    }

    static void assertShows(Phone phone, String... texts) {
        String screen = phone.screen();
        for (String text : texts) {
            assertTrue("'" + text + "' not on the screen:\n" + screen, screen.contains(text));
        }
    }
}
