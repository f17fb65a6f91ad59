package com.ixberia.rgc.android.immo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.BannerTextScreenActivity;
import com.ixberia.rgc.android.activity.ContactScreenActivity;
import com.ixberia.rgc.android.activity.ImageScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Real estate from the sample content: sign in, Sales, the immo list, details with gallery and
 * request, and the diamonds.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmoTest {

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
        phone.type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
        phone.tap("Immobilienangebote");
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
        phone.waitFor("[gallery_button] Bildergalerie", 20);
        phone.tap("Bildergalerie");
        assertTrue(phone.current() instanceof ImageScreenActivity);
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
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Objektnummer: IM-1002\n"));

        // back in the tab (ActivityStack) to the sales list: the diamonds for a signed-in partner
        backInTab();
        assertTrue(phone.shown() instanceof ImmoDetailsActivity);
        backInTab();
        backInTab();
        phone.tap("Diamonds");
        s = phone.screen();
        assertTrue(s, s.contains("[title] Anwesen mit Seeblick\n") && s.contains("[title] Chalet mit Alpenblick\n"));
        phone.tap("Chalet mit Alpenblick");
        s = phone.screen();
        assertTrue(s, s.contains("== " + ImmoDiamondsActivity.class.getName()));
        assertTrue(s, s.contains("[estate_value] Chalet mit Einliegerwohnung, 9 Zimmer"));
        assertTrue(s, s.contains("[site_value] Kitzbühel, Sonnenhang"));

        // not signed in as a partner: the NOREG screen instead
        RGCApplication.STATUS = false;
        backInTab();
        phone.tap("Anwesen mit Seeblick");
        assertTrue(phone.shown() instanceof BannerTextScreenActivity);
        assertTrue(phone.screen().contains("Registrierung erforderlich"));
    }
}
