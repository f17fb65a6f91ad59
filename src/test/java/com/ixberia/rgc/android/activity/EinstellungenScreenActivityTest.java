/*
 * Opens the settings screen through RGCApplication.SETTINGS_CLASS, after a login or after
 * presetting preferences. The first test toggles both check boxes and one interest, then checks
 * the stored preferences and the interest request sent when editing the registration. It then
 * starts syncs from the sync button and from SyncActivity and counts the stub server's sync
 * requests. The second test checks the registration status text for each stored regstatus value.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.stubs.servers.RgcWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The settings screen, opened as the root screens' settings button opens it. */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenScreenActivityTest {

    private static Intent settings(Phone phone) {
        // Uses the class set in RGCApplication, so the test opens whatever settings activity the
        // app is configured with.
        return new Intent().setClass(phone.app(), RGCApplication.SETTINGS_CLASS);
    }

    /** Taps the check box beside an interest. */
    static void tapInterest(Phone phone, String label) {
        // Each row holds its label as the first child and its check box as the second. Children
        // that are not ViewGroups are skipped, and an unknown label fails the test.
        ViewGroup table = phone.shown().findViewById(R.id.interestsTable);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) table.getChildAt(i);
                if (label.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                    ((CheckBox) row.getChildAt(1)).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no interest " + label);
    }

    @Test
    public void storesChoicesSendsInterestsEditsRegistrationAndSyncsNow() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            phone.launch().type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
            SharedPreferences prefs = phone.app().getSharedPreferences("IOM", 0);

            phone.launch(settings(phone));
            String screen = phone.screen();
            assertTrue(screen, screen.contains("[regStat] Vollständig registriert") && screen.contains("Hotelmodus")
                    && screen.contains("Schulungen"));
            // checkbox1 turns sync at startup off and checkbox2 turns hotel mode on, as the
            // preference checks below show.
            phone.tap("checkbox1").tap("checkbox2");
            tapInterest(phone, "Schulungen");
            assertFalse(prefs.getBoolean("syncatstartup", true));
            assertTrue(prefs.getBoolean("hotelmode", false));

            phone.tap("edit");
            assertTrue(phone.screen(), phone.screen().contains("RegisterScreenActivity"));
            List<RgcWebService.InterestRequest> sent = phone.servers().getInterestRequests();
            // The request is sent when editing starts, with training=1 and hotel=1 after the taps
            // above and every other interest at 0.
            assertEquals("InterestRequest[clid=1001, interests={training=1, sales=0, events=0, marketing=0, hotel=1}]",
                    sent.get(0).toString());
            phone.back();
            assertTrue(phone.screen(), phone.screen().contains("EinstellungenScreenActivity"));
            assertTrue(prefs.getBoolean("INT_Training", false));

            // sync now: the startup syncs although sync at startup is off
            int synchs = phone.servers().getSynchRequests().size();
            phone.tap("syncNow").waitFor("Trainerpool", 60);
            assertEquals(synchs + 1, phone.servers().getSynchRequests().size());
            // The new sync asks for the SALES connector with 1.
            assertEquals(1, (int) phone.servers().getSynchRequests().get(synchs).connectors().get("SALES"));
            assertFalse(prefs.getBoolean("syncnow", true));

            // and so does a sync screen's SyncActivity
            phone.launch(new Intent(phone.app(), SyncActivity.class)).waitFor("Trainerpool", 60);
            assertEquals(synchs + 2, phone.servers().getSynchRequests().size());
        } finally {
            phone.close();
        }
    }

    @Test
    public void showsTheRegistrationStatus() throws Exception {
        Phone phone = new Phone();
        try {
            String[][] cases = {{"done", "Vollständig registriert"}, {"part", "Teilweise registriert"},
                    {"", "Nicht registriert"}};
            for (String[] c : cases) {
                phone.app().getSharedPreferences("IOM", 0).edit().putString("regstatus", c[0]).commit();
                phone.launch(settings(phone));
                assertTrue(phone.screen(), phone.screen().contains("[regStat] " + c[1]));
                phone.back();
            }
        } finally {
            phone.close();
        }
    }
}
