/*
 * Drives the real-estate screens with Phone. One test signs in against the local servers and walks
 * the sample content: immo list, details, gallery, request mail, and the diamonds for partners and
 * non-partners. The other test builds its own list and holds back the gallery's background image
 * loads. It checks the details screen while those loads are pending and after the activity is
 * stopped and resumed.
 */
package com.ixberia.rgc.android.immo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.BannerTextScreenActivity;
import com.ixberia.rgc.android.activity.ContactScreenActivity;
import com.ixberia.rgc.android.activity.ImageScreenActivity;
import com.ixberia.rgc.android.lawine.LawineActivityTest;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.GalleryScreen;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Real estate from the sample content: sign in, Sales, the immo list, details with gallery and
 * request, and the diamonds.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmoTest {

    /**
     * Each test sets this; tearDown closes it only if the test got that far.
     */
    private Phone phone;

    @After
    public void tearDown() {
        if (phone != null) {
            phone.close();
        }
    }

    /** Back inside a tab: the tab's ActivityStack pops its top screen. */
    private void backInTab() {
        ((ActivityStack) phone.shown().getParent()).onBackPressed();
        phone.settle();
    }

    @Test
    public void realEstateFromSampleContent() throws Exception {
        phone = new Phone().withServers().launch();
        // The test waits for Trainerpool to appear, with a limit of 60, before going on.
        phone.type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
        phone.tap("Immobilienangebote");
        // This is the list screen's text, checked row by row; a missing plot area shows as k. A.
        String s = phone.screen();
        // rows: number, areas, price by kind (rent, purchase price, price text)
        assertTrue(s, s.contains("[title] Altbauwohnung am Stadtpark\n[price] 1,450 €\nObjektnummer:\n[objNrValue] IM-1001\n"
                + "Wohnfläche\n[usedAreaValue] 98 m²\nGrundstücksfläche\n[plotAreaValue] k. A.\n"));
        assertTrue(s, s.contains("[title] Villa mit Garten\n[price] 890,000 €\n"));
        // the row's image from the web, in place of the layout's placeholder
        assertNotEquals(R.drawable.preload_light,
                shadowOf(((ImageView) phone.shown().findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        phone.tap("Villa mit Garten");
        s = phone.screen();
        assertTrue(s, s.contains("== " + ImmoDetailsActivity.class.getName()));
        assertTrue(s, s.contains("[immo_title] Villa mit Garten\nObjektnummer:\n[objNr_Value] IM-1002\n[price_field] Kaufpreis\n"
                + "[price_value] 890,000 €\nWohnfläche\n[usedArea_value] 210 m²\n"));
        assertTrue(s, s.contains("[highlights_value] Südgarten mit altem Baumbestand"));
        // The test waits for the gallery button before tapping it.
        phone.waitFor("[gallery_button] Bildergalerie", 20);
        phone.tap("Bildergalerie");
        assertTrue(phone.current() instanceof ImageScreenActivity);
        // The villa's gallery URLs are handed in order to ImageScreenActivity as next activity
        // data.
        assertEquals(Arrays.asList("http://localhost:8089/rgc/res/immo_villa_1.jpg", "http://localhost:8089/rgc/res/immo_villa_2.jpg"),
                ((RGCApplication) phone.app()).getNextActivityData());
        phone.back();

        phone.tap("Anfrage senden");
        assertTrue(phone.shown() instanceof ContactScreenActivity);
        assertTrue(phone.screen().contains("[navbarTitle] Anfrage zum Objekt"));
        phone.type("editLastname", "Huber").tap("submitReservation");
        Intent mail = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("immobilien@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The request text starts with the object's number.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Objektnummer: IM-1002\n"));

        // back in the tab (ActivityStack) to the sales list: the diamonds for a signed-in partner
        backInTab();
        // The first back pops the request form and leaves the details on top.
        assertTrue(phone.shown() instanceof ImmoDetailsActivity);
        backInTab();
        // Two more backs pop the details and the immo list, returning to the sales list with
        // Diamonds.
        backInTab();
        phone.tap("Diamonds");
        s = phone.screen();
        // Both diamond objects are listed for the signed-in partner.
        assertTrue(s, s.contains("[title] Anwesen mit Seeblick\n") && s.contains("[title] Chalet mit Alpenblick\n"));
        phone.tap("Chalet mit Alpenblick");
        s = phone.screen();
        assertTrue(s, s.contains("== " + ImmoDiamondsActivity.class.getName()));
        // A diamond opens in ImmoDiamondsActivity, not in the details screen of the immo list.
        assertTrue(s, s.contains("[estate_value] Chalet mit Einliegerwohnung, 9 Zimmer"));
        assertTrue(s, s.contains("[site_value] Kitzbühel, Sonnenhang"));

        // not signed in as a partner: the NOREG screen instead
        RGCApplication.STATUS = false;
        // After STATUS changes, the same list entry leads to the registration screen.
        backInTab();
        phone.tap("Anwesen mit Seeblick");
        assertTrue(phone.shown() instanceof BannerTextScreenActivity);
        assertTrue(phone.screen().contains("Registrierung erforderlich"));
    }

    /**
     * Builds a menu entry whose label is the text to tap and whose target opens on that tap.
     */
    private static MenuItem item(String label, Screen target) {
        MenuItem item = new MenuItem();
        item.setLabel(label);
        item.setTarget(target);
        return item;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void galleryLoadsOnWhenTheUserComesBack() {
        // the pictures load in the background, here only when the test lets them
        List<Runnable> loads = new ArrayList<>();
        // Background tasks are queued into loads instead of running.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        phone = new Phone();
        ImageScreen picture = new ImageScreen();
        picture.setUrl("local://stufe_1");
        GalleryScreen gallery = new GalleryScreen();
        gallery.getMenuItems().add(item("Bild", picture));
        BannerTextScreen villa = new BannerTextScreen();
        villa.setTitle("Villa");
        villa.getProperties().put("vermArt", "kauf");
        // The gallery goes under KEY_GALLERY in the villa's properties, where the details screen
        // looks for it.
        villa.getProperties().put(ImmoDetailsActivity.KEY_GALLERY, gallery);
        MenuScreen list = new MenuScreen();
        list.setTitle("Immobilien");
        list.setLayoutKey("immoObjMenu");
        list.getMenuItems().add(item("Villa", villa));
        list.getMenuItems().add(item("Loft", new BannerTextScreen()));
        LawineActivityTest.openFromSalesTab(phone, list);
        phone.tap("Villa");
        phone.tap("Bildergalerie");
        // While the loads are pending, the gallery button only shows a toast.
        assertTrue(phone.screen().contains("-- toast: Die Bilder werden noch geladen"));

        // the user leaves the app while they load, and comes back
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume follow the system's order, as when the user
        // leaves the app and comes back.
        system.callActivityOnPause(phone.current());
        system.callActivityOnStop(phone.current());
        system.callActivityOnRestart(phone.current());
        system.callActivityOnStart(phone.current());
        system.callActivityOnResume(phone.current());
        // A copy of the queue is run so that tasks added during the loop do not disturb it.
        for (Runnable load : new ArrayList<>(loads)) {
            load.run();
        }
        phone.settle();
        // The loads finished after the comeback, and the gallery now opens.
        phone.tap("Bildergalerie");
        assertTrue(phone.current() instanceof ImageScreenActivity);

        // a task that stops the running ones cancels each of them
        ImageLoaderTask first = new ImageLoaderTask(phone.current(), null, false);
        ImageLoaderTask second = new ImageLoaderTask(phone.current(), null, false);
        first.execute();
        second.execute();
        // Only created, not executed: a task made with true already cancels both queued tasks.
        new ImageLoaderTask(phone.current(), null, true);
        assertTrue(first.isCancelled() && second.isCancelled());
    }
}
