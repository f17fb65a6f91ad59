/*
 * Fills the app contents with object lists under content ids and opens an ImmoSearchScreen over
 * four of those ids from the sales tab. Each search is read back as its last toast plus the labels
 * of the listed rows, after which the test returns to the form. The expectations fix how the
 * filters work, and how result rows draw price and image.
 */
package com.ixberia.rgc.android.immo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.MenuScreenActivity;
import com.ixberia.rgc.android.lawine.LawineActivityTest;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The real-estate search: an ImmoSearchScreen with content ids, handed to the dispatch of the sales
 * tab, opens the search form; a search lists the matching objects or says there are none.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmoSearchTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own Phone, closed after it.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * props are key and value pairs put into the target's properties; an odd count runs past the
     * array.
     */
    @SuppressWarnings("unchecked")
    private static MenuItem object(String label, String... props) {
        BannerTextScreen target = new BannerTextScreen();
        target.setTitle(label);
        Map<String, Object> map = target.getProperties();
        for (int i = 0; i < props.length; i += 2) {
            map.put(props[i], props[i + 1]);
        }
        MenuItem item = new MenuItem();
        item.setLabel(label);
        item.setTarget(target);
        return item;
    }

    /**
     * Registers a MenuScreen of the items under the connector id in the app contents, which the
     * search screen's ids name.
     */
    private void content(String id, MenuItem... items) {
        MenuScreen screen = new MenuScreen();
        for (MenuItem item : items) {
            screen.getMenuItems().add(item);
        }
        Content content = new Content();
        content.setConnectorId(id);
        content.setScreen(screen);
        ((RGCApplication) phone.app()).getAppContents().put(id, content);
    }

    private void select(int spinnerId, String label) {
        Spinner spinner = (Spinner) phone.shown().findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                phone.settle();
                return;
            }
        }
        // A label the spinner does not offer fails the test instead of leaving the old choice in
        // place.
        throw new AssertionError(label + " is not offered");
    }

    /** Searches, and returns what the search showed: its toast and the rows found. */
    private String search() {
        phone.tap("Suchen");
        // The last toast carries either the count or the no-match text.
        String found = phone.toasts().get(phone.toasts().size() - 1);
        // Only a search with matches shows the result list; otherwise the form stays and only the
        // toast is returned.
        if (phone.shown() instanceof MenuScreenActivity) {
            ListAdapter rows = ((ListView) phone.shown().findViewById(R.id.plainList)).getAdapter();
            found += " ";
            for (int i = 0; i < rows.getCount(); i++) {
                found += ((MenuItem) rows.getItem(i)).getLabel() + "|";
            }
            ((ActivityStack) phone.shown().getParent()).onBackPressed();
            // After the result list is popped from the tab's ActivityStack, settling brings the
            // form back for the next choices.
            phone.settle();
        }
        return found;
    }

    @Test
    public void searchFormAndFilters() {
        content("IMMO_DE", object("Altbauwohnung", "objNr", "IM-1001", "country", "deu", "ort", "München",
                "objArt", "wohnung", "vermArt", "miete", "kaltmiete", "1450"));
        content("IMMO_AT", object("Villa", "objNr", "IM-1002", "country", "aut", "ort", "Kitzbühel",
                "objArt", "villa", "vermArt", "kauf", "priceBuyNr", "890000"),
                object("Loft", "objNr", "IM-1003", "country", "AUT", "ort", "Wien, 2. Bezirk",
                        "objTyp", "wohnung", "vermArt", "kauf", "price", "Preis auf Anfrage"));
        content("IMMO_ES", object("Finca", "objNr", "ES-77", "country", "esp", "ort", "Palma de Mallorca",
                "objArt", "finca", "vermArt", "kauf", "priceBuyNr", "1500000"));
        // a signed-in partner (StartupActivity)
        RGCApplication.STATUS = true;
        ImmoSearchScreen searchScreen = new ImmoSearchScreen("IMMO_DE", "IMMO_AT", "IMMO_NONE", "IMMO_ES");
        searchScreen.setTitle("Immobiliensuche");
        LawineActivityTest.openFromSalesTab(phone, searchScreen);
        String s = phone.screen();
        assertTrue(s, s.contains("== " + ImmoSearchActivity.class.getName()));
        assertTrue(s, s.contains("[navbarTitle] Immobiliensuche\n[immo_search_text_county] Land\nAlle Länder\n"
                + "[immo_search_text_city] Ort\nAlle Orte\n[immo_search_text_obj_type] Objektart\nAlle Objektarten\n"));

        // With no choices, every object of IMMO_DE, IMMO_AT and IMMO_ES is found, in the order of
        // the ids; IMMO_NONE has no content yet and adds nothing.
        assertEquals("Gefundene Objekte: 4 Altbauwohnung|Villa|Loft|Finca|", search());
        select(R.id.country_spinner, "Österreich");
        // Both aut and AUT count as Österreich, so the country code is compared without regard to
        // case.
        assertEquals("Gefundene Objekte: 2 Villa|Loft|", search());
        // the form comes back with the last choices
        assertEquals("Österreich", ((Spinner) phone.shown().findViewById(R.id.country_spinner)).getSelectedItem());
        select(R.id.city_spinner, "Wien");
        // The place Wien, 2. Bezirk is found under Wien.
        assertEquals("Gefundene Objekte: 1 Loft|", search());
        select(R.id.city_spinner, "Alle Orte");
        select(R.id.type_spinner, "Villa / Haus");
        // Villa / Haus matches the objArt value villa, so only the Austrian villa is left.
        assertEquals("Gefundene Objekte: 1 Villa|", search());
        select(R.id.type_spinner, "Alle Objektarten");
        select(R.id.country_spinner, "Alle Länder");
        select(R.id.type_spinner, "Wohnung");
        // Loft carries its kind under objTyp rather than objArt and is still found as a flat.
        assertEquals("Gefundene Objekte: 2 Altbauwohnung|Loft|", search());
        select(R.id.type_spinner, "Alle Objektarten");
        // purchase in a price range: a price text without number stays in
        select(R.id.buy_rent_spinner, "Kauf");
        select(R.id.price_spinner, "500.000 bis 1 Mio. €");
        // The Villa's 890000 lies in the range and the Finca's 1500000 does not, while the rented
        // flat is no purchase.
        assertEquals("Gefundene Objekte: 2 Villa|Loft|", search());
        select(R.id.buy_rent_spinner, "Miete");
        // With rent chosen, only the object with vermArt miete is left.
        assertEquals("Gefundene Objekte: 1 Altbauwohnung|", search());
        select(R.id.country_spinner, "Spanien");
        // No match shows no list, so search returns only the toast text.
        assertEquals("Keine passenden Objekte gefunden.", search());
        // an object number overrides all other choices
        phone.type("obj_nr_edit", "im-100");
        // im-100 is found in IM-1001, IM-1002 and IM-1003 despite the case and the Spain and rent
        // choices, but not in ES-77.
        assertEquals("Gefundene Objekte: 3 Altbauwohnung|Villa|Loft|", search());
        // an object without number matches no number; one without kind is listed as a purchase
        MenuItem lot = object("Baugrund", "objNr", "IM-1004", "priceBuyNr", "120000");
        lot.setImg("local://stufe_3");
        content("IMMO_NONE", lot, object("Ohne Nummer", "vermArt", "kauf"));
        // The search is typed and tapped directly rather than through search, so the result list
        // stays open for the checks below.
        phone.type("obj_nr_edit", "im-100").tap("Suchen");
        ListView list = (ListView) phone.shown().findViewById(R.id.plainList);
        // These are the three earlier matches plus Baugrund from IMMO_NONE.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        // Baugrund's priceBuyNr of 120000 shows as 120,000 €, as for a purchase.
        assertEquals("Baugrund 120,000 €", ((TextView) row.findViewById(R.id.title)).getText() + " "
                + ((TextView) row.findViewById(R.id.price)).getText());
        // a recycled row of an object without image shows no other object's picture
        list.getAdapter().getView(2, row, list);
        assertEquals(R.drawable.preload_light, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }
}
