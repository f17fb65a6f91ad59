/*
 * Robolectric tests of the POI list, map and details screens on the sample content. Switching
 * between list and map clicks the display-option buttons in the filter layout by their
 * DisplayOption.Type tag. The details tests check the dial, map and navigation intents and the
 * toast shown when no app resolves. The second test sets the static RGCApplication fields
 * MY_LOCATION and STATUS before the phone opens, so the list is built with them. titles() reads
 * laid-out child views, so it sees only rows that are actually on screen.
 */
package com.ixberia.rgc.android.activity;

import static com.ixberia.rgc.android.activity.Tabs.assertShows;
import static com.ixberia.rgc.android.activity.Tabs.sent;
import static com.ixberia.rgc.android.activity.Tabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.components.POIListAdapter;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Issue 10, point 5: the POI list, map and details. */
@RunWith(RobolectricTestRunner.class)
public class POIScreensTest {

    /**
     * Assigned in each test and closed after it.
     */
    private Phone phone;

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void poiListMapAndDetails() throws Exception {
        phone = Tabs.open();
        phone.tap("Unsere Standorte");
        assertEquals(POIScreenListActivity.class, phone.shown().getClass());
        // Without a location fix this is the list order; the distance test below expects a
        // different one.
        assertEquals("[IOM München, IOM Wien, IOM Zürich]", titles());
        View row = ((ListView) view(phone, R.id.list)).getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.thumb)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.logo)).getDrawable());
        // a POI without thumbnail and logo, bound to that row, shows neither
        new POIListAdapter(phone.shown(), R.layout.poi_list_item, Collections.singletonList(new POIScreen.Poi()))
                .getView(0, row, view(phone, R.id.list));
        // Binding to the recycled row must clear both images that were there before.
        assertNull(((ImageView) row.findViewById(R.id.thumb)).getDrawable());
        assertNull(((ImageView) row.findViewById(R.id.logo)).getDrawable());

        toggle(DisplayOption.Type.POIMap);
        assertEquals(POIScreenMapActivity.class, phone.shown().getClass());
        assertShows(phone, "(image IOM München)", "(image IOM Wien)", "(image IOM Zürich)");
        phone.tap("IOM Wien");
        assertShows(phone, "[marker_label] IOM Wien");
        // Tapping the marker label opens the details screen for that POI.
        phone.tap("marker_label");
        assertEquals(POIDetailsScreenActivity.class, phone.shown().getClass());
        assertShows(phone, "[navbarTitle] IOM Wien", "Standort anrufen", "Auf Karte zeigen", "Route hierher");
        // The description is HTML loaded through loadDataWithBaseURL, and Robolectric's WebView
        // shadow keeps the last data loaded.
        String description = shadowOf((WebView) view(phone, R.id.description)).getLastLoadDataWithBaseURL().data;
        assertTrue(description, description.contains("Neue Schulungsr"));

        phone.tap("Standort anrufen");
        assertEquals("tel:+4315123456", sent(phone).getDataString());
        phone.tap("Auf Karte zeigen");
        // The map intent is a geo URI with the POI's coordinates, repeated as the query, and zoom
        // 11.
        assertEquals("geo:48.2082,16.3738?q=48.2082,16.3738&z=11", sent(phone).getDataString());
        phone.tap("Route hierher");
        assertEquals("google.navigation:q=48.2082,16.3738", sent(phone).getDataString());
        // no navigation app on the device: a message, no crash
        shadowOf(phone.app()).checkActivities(true);
        phone.tap("Route hierher");
        assertShows(phone, "-- toast: Keine App für die Routenführung gefunden.");
        shadowOf(phone.app()).checkActivities(false);

        // back to the map, and from there to the list
        phone.back();
        toggle(DisplayOption.Type.POIList);
        assertEquals(POIScreenListActivity.class, phone.shown().getClass());
    }

    @Test
    public void distanceOrderStatusMarkersAndUnregisteredStatus() throws Exception {
        Location zurich = new Location("gps");
        zurich.setLatitude(47.37);
        zurich.setLongitude(8.54);
        // Both static fields are set before Tabs.open so the list is built with the Zurich
        // position and with status markers enabled.
        RGCApplication.MY_LOCATION = zurich;
        RGCApplication.STATUS = true;
        phone = Tabs.open();
        phone.tap("Unsere Standorte");
        // Sorted by distance from Zurich: Zurich first, then Munich, then Vienna.
        assertEquals("[IOM Zürich, IOM München, IOM Wien]", titles());
        View row = ((ListView) view(phone, R.id.list)).getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.distance)).getText().toString().contains("km"));
        // The second row's marker is drawn from the drawable marker_2.
        assertEquals(R.drawable.marker_2,
                shadowOf(((ImageView) row.findViewById(R.id.marker)).getDrawable()).getCreatedFromResId());

        // the events of a POI with a STATUS need a registered user: else the NOREG screen shows
        RGCApplication.STATUS = false;
        phone.tap("IOM München").tap("Events am Standort");
        // Tabs.screen looks up the sample content stored under "NOREG", whose title must show on
        // the navbar.
        Screen noreg = Tabs.screen(phone, "NOREG");
        assertShows(phone, "[navbarTitle] " + noreg.getTitle());
    }

    /** A button's target POIScreen (doAction(Screen)) opens the list of its POIs. */
    @Test
    public void buttonTargetPoiScreenOpensTheList() throws Exception {
        phone = Tabs.synced();
        // The sixth item of the sample SALES menu has the POIScreen as its target, and it is
        // reused as a button target here.
        Screen standorte = ((MenuScreen) Tabs.screen(phone, "SALES")).getMenuItems().get(5).getTarget();
        Tabs.launch(phone, Tabs.withButton("Standorte im Überblick", "Alle Standorte", standorte));
        phone.tap("Standorte im Überblick").tap("Alle Standorte");
        assertEquals(POIScreenListActivity.class, phone.shown().getClass());
        assertEquals("[IOM München, IOM Wien, IOM Zürich]", titles());
    }

    private String titles() {
        ListView list = view(phone, R.id.list);
        StringBuilder sb = new StringBuilder("[");
        // Uses child views, so the result depends on the rows being laid out; off-screen rows
        // would be missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        }
        return sb.append(']').toString();
    }

    private void toggle(DisplayOption.Type type) {
        ViewGroup filters = view(phone, R.id.bannerFilterLayout);
        for (int i = 0; i < filters.getChildCount(); i++) {
            // The tags are DisplayOption.Type enum constants, so identity comparison is enough.
            // Every matching child is clicked, then settle lets the new activity show.
            if (filters.getChildAt(i).getTag() == type) {
                filters.getChildAt(i).performClick();
            }
        }
        phone.settle();
    }
}
