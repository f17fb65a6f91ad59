/*
 * Robolectric tests of the registration form, launched by an intent to
 * RGCApplication.REGISTRATION_CLASS, with stub servers that record registration and interest
 * requests. Each test creates its own Phone and closes it in a finally block. The tests check that
 * stored values from the "IOM" preferences fill the form, what is sent after "regFertig", and what
 * is written back to the preferences. The status sent and stored depends on how many fields are
 * filled.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.stubs.servers.RgcWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The registration form, opened as the settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreenActivityTest {

    private static Intent form(Phone phone) {
        // Builds the same explicit intent the settings screen uses to open the form.
        return new Intent().setClass(phone.app(), RGCApplication.REGISTRATION_CLASS);
    }

    @Test
    public void restoresSendsAndStoresTheRegistration() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            // Mode 0 is MODE_PRIVATE. These are the preferences the form reads from and writes
            // back to.
            SharedPreferences prefs = phone.app().getSharedPreferences("IOM", 0);
            prefs.edit().putString("gender", "male").putString("firstname", "Max").putString("lastname", "Huber")
                    .putString("birthdate", "1985-07-14").putBoolean("INT_Sales", true).commit();
            phone.launch(form(phone));
            String screen = phone.screen();
            // The stored ISO birthdate 1985-07-14 is shown as 14.07.1985.
            assertTrue(screen, screen.contains("[male] [x] Herr") && screen.contains("[editFirstname] <input \"Max\">")
                    && screen.contains("[editBirthdate] 14.07.1985"));

            phone.tap("editBirthdate");
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(1985, picker.getDatePicker().getYear());
            // DatePicker months are zero-based, so July is 6. updateDate(1990, 2, 5) means 5 March
            // 1990, shown as "5.3.1990" and stored as "1990-03-05".
            assertEquals(6, picker.getDatePicker().getMonth());
            picker.updateDate(1990, 2, 5);
            phone.tap("OK");
            assertTrue(phone.screen(), phone.screen().contains("[editBirthdate] 5.3.1990"));
            phone.type("editEmail", "max.huber@example.com").type("editPhone", "+43 660 1234567");
            // The interest checkbox is ticked with the helper from the settings screen test.
            EinstellungenScreenActivityTest.tapInterest(phone, "Veranstaltungen");
            // The wait lets the asynchronous registration and interest requests reach the stub
            // servers.
            phone.tap("regFertig").waitSeconds(1);

            RgcWebService.Registration registration = phone.servers().getRegistrations().get(0);
            // Requested client 0 means no user id was stored yet; a form with every field filled
            // is sent as status FULL.
            assertEquals(0, registration.requestedClient());
            assertEquals("FULL", registration.status());
            assertEquals("{protVersion=2.4, platform=ANDROID, client=0, lang=de, sex=MALE, firstName=Max, lastName=Huber, "
                    + "eMail=max.huber@example.com, phone=+43 660 1234567, dateOfBirth=1990-03-05}",
                    registration.attributes().toString());
            // The client id assigned by the server is stored as "userid", and "regstatus" becomes
            // "done".
            assertEquals(registration.client(), prefs.getInt("userid", 0));
            assertEquals("done", prefs.getString("regstatus", ""));
            assertEquals("1990-03-05", prefs.getString("birthdate", ""));
            RgcWebService.InterestRequest interests = phone.servers().getInterestRequests().get(0);
            // Sales comes from the stored INT_Sales flag and events from the ticked box, which is
            // also stored as INT_Events.
            assertEquals("1", interests.interests().get("sales"));
            assertEquals("1", interests.interests().get("events"));
            assertTrue(prefs.getBoolean("INT_Events", false));
        } finally {
            phone.close();
        }
    }

    @Test
    public void statusFromTheFieldsAndFacebookOnlyWithItsClientId() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            SharedPreferences prefs = phone.app().getSharedPreferences("IOM", 0);
            phone.launch(form(phone));
            // With no CLIENT_FACEBOOK_ID set, the connect button is absent.
            assertTrue(phone.screen(), !phone.screen().contains("Mit Facebook verbinden"));
            // An empty form is sent as BASIC and stores an empty regstatus.
            phone.tap("regFertig").waitSeconds(1);
            assertEquals("", prefs.getString("regstatus", null));
            assertEquals("BASIC", phone.servers().getRegistrations().get(0).status());

            // Filling only the last name gives the regstatus "part".
            phone.launch(form(phone)).type("editLastname", "Huber").tap("regFertig").waitSeconds(1);
            assertEquals("part", prefs.getString("regstatus", null));

            // The field is static, so it is set before the form is launched again for the button
            // to show.
            RGCApplication.CLIENT_FACEBOOK_ID = "123456";
            phone.launch(form(phone));
            assertTrue(phone.screen(), phone.screen().contains("Mit Facebook verbinden"));
            phone.tap("facebookConnect");
            // Connecting fails with a DialogError toast, and the last name from the previous
            // submission is still in the field.
            assertTrue(phone.screen(), phone.screen().contains("-- toast: DialogError")
                    && phone.screen().contains("[editLastname] <input \"Huber\">"));
        } finally {
            phone.close();
        }
    }
}
