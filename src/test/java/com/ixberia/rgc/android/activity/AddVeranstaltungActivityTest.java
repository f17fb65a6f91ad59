/*
 * Logs in with code T4711, opens the add-event screen from the events tab and enters two codes. An
 * invalid code must give an error message and stay in the field in upper case. A valid code must
 * start a sync and then show the calendar, where the new event is listed five days out. The phone
 * is closed in finally whatever the outcome.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.calendar.CalendarActivityTest;
import com.ixberia.stubs.servers.RgcWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AddVeranstaltungActivityTest {

    @Test
    public void aWrongCodeIsRefusedAValidOneAddsItsEventToTheCalendar() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            phone.launch().type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
            // another calendar first: the calendar then shows the screen handed on, not that one
            phone.tap("News").tap("Veranstaltungskalender").back();
            phone.tap("Veranstaltungen").tap("navbarActionButton");
            assertTrue(phone.screen(), phone.screen().contains("Veranstaltung hinzufügen"));

            // The code is typed in lower case; the field then shows it as ABC.
            phone.type("vaCode", "abc").tap("vaSubmit").waitFor("Der Code ist ungültig.", 30);
            assertTrue(phone.screen(), phone.screen().contains("[vaCode] <input \"ABC\">"));

            phone.type("vaCode", "1234").tap("vaSubmit").waitFor("text_month", 30);
            List<RgcWebService.SynchRequest> synchs = phone.servers().getSynchRequests();
            RgcWebService.SynchRequest last = synchs.get(synchs.size() - 1);
            // The last sync request carries the refused code's connector with -1 and is answered
            // only for VA_1234.
            assertEquals(-1, (int) last.connectors().get("VA_ABC"));
            assertEquals("[VA_1234]", last.answered().toString());
            // the calendar of all events, with the new one on its day (in five days)
            assertTrue(phone.screen(), phone.screen().contains("[navbarTitle] Veranstaltungen"));
            // Day 5 is tapped because the stub event lies five days ahead.
            CalendarActivityTest.tapDay(phone, 5);
            assertTrue(phone.screen(), phone.screen().contains("[item_title] Regionaltreffen Süd"));
        } finally {
            phone.close();
        }
    }
}
