/*
 * Robolectric tests of the menu screen activity. The first four tests sign in through the stub
 * servers and walk the sample content; the rest build MenuScreen models in code and launch
 * MenuScreenActivity directly. A fresh Phone is created before each test and closed after it. Rows
 * are read from the list adapter rather than from views, so rows out of sight still count and
 * section headers show as "[label]". What a tap opened is checked through the shown activity, the
 * last intent in phone.external, or the data left in getNextActivityData.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixberia.iom.R;
import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.adapter.BannerAdapter;
import com.ixberia.rgc.android.calendar.CalendarActivity;
import com.ixberia.rgc.android.components.IconMenuListAdapter;
import com.ixberia.rgc.android.content.IconMenuScreen;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.content.RestrictedListItem;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.CategoryDeclaration;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.MenuStyle;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.TaggedMenuItem;
import com.ixberia.rgc.android.model.ValidityFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 9, jobs 3 and 4: the menu screen on the sample content, its rules and three slips. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

    /**
     * Created anew in freshProcess and closed in close, so no state carries over between tests.
     */
    private Phone phone;

    @Before
    public void freshProcess() {
        phone = new Phone();
    }

    @After
    public void close() {
        phone.close();
    }

    private RGCApplication acc() {
        return (RGCApplication) phone.app();
    }

    private void signIn() throws Exception {
        // Signs in with the trainer code against the stub servers and waits, with 60 as the limit,
        // for "Trainerpool" to show. The sample-content tests call this first.
        phone.withServers().launch().type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
    }

    private ListView list() {
        // R here is the com.ixberia.iom one, so the id comes from that package's resources.
        return (ListView) phone.shown().findViewById(R.id.list);
    }

    /** The rows of the shown list, also those out of sight: "[section]" or the item's title. */
    private String rows() {
        // Walks the adapter instead of the child views, so rows scrolled out of sight are
        // included.
        Adapter adapter = list().getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Any entry that is not a ListItem is a section header, written as its toString in
            // brackets, for example "[Intern]".
            rows.append(item instanceof ListItem ? ((ListItem) item).getTitle() : "[" + item + "]").append('\n');
        }
        return rows.toString();
    }

    private String lastSentUrl() {
        // Data URI of the most recent outgoing intent. This throws if nothing has been sent yet.
        return phone.external.get(phone.external.size() - 1).getDataString();
    }

    @Test
    public void menuScreensOfNewsAndTrainings() throws Exception {
        signIn();
        phone.tap("News").tap("Newsarchiv");
        assertSame(MenuScreenActivity.class, phone.shown().getClass());
        ImageView banner = (ImageView) phone.shown().findViewById(R.id.banner_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getDrawable());
        // the rows are in sight below the banner
        assertTrue(phone.screen().contains("[text] Abrechnung neu geregelt"));
        // categorized sections first (the first display option), the filter buttons above them
        assertTrue(rows(), rows().startsWith("[Intern]\nAbrechnung neu geregelt\n"));
        assertTrue(rows().contains("[Schulung]\nMesseauftritt auf der Bildungsmesse\nTrainertag\n"));

        // banner actions: the first is the website
        ViewGroup bannerActions = (ViewGroup) phone.shown().findViewById(R.id.bannerActionsLayout);
        // The banner has two actions. Clicking the first sends a browser intent, and settle lets
        // it be processed before lastSentUrl reads it.
        assertEquals(2, bannerActions.getChildCount());
        bannerActions.getChildAt(0).performClick();
        phone.settle();
        assertTrue(lastSentUrl().endsWith("/rgc/res/iom-info.html"));

        // two navbar actions: the generated "Mehr" screen offers both
        phone.tap("Mehr");
        // With more than one navbar action, "Mehr" opens a dialog that lists them by label.
        assertTrue(phone.screen().contains("-- dialog --\n[alertTitle] Mehr\n[text] Über das Archiv\n[text] Meldung vorschlagen"));
        phone.tap("Über das Archiv");
        assertSame(ExtendedBannerTextScreenActivity.class, phone.shown().getClass());
        phone.back();

        // alphabetic sections; a tap in a section opens that item
        phone.tap("A–Z");
        // Alphabetic display makes one header per initial letter, and a row tap inside a section
        // opens that row's own item.
        assertTrue(rows(), rows().startsWith("[A]\nAbrechnung neu geregelt\n[J]\n"));
        assertTrue(rows().endsWith("[T]\nTrainertag\n"));
        phone.tap("Trainertag");
        assertTrue(phone.screen().contains("[navbarTitle] Trainertag"));
        phone.back();
        assertTrue(phone.screen().contains("[navbarTitle] Newsarchiv"));

        // grouped style: a flat list of the current and future trainings
        phone.tap("Trainings").tap("Kommende Trainings");
        assertEquals("Grundlagenseminar Kommunikation\nAufbauseminar Führung\nGrundlagenseminar Verkauf\n", rows());
        // its display options switch it to sections, whose rows open their own items
        phone.tap("A–Z").tap("Grundlagenseminar Verkauf");
        assertTrue(phone.screen().contains("[navbarTitle] Grundlagenseminar Verkauf"));
        phone.back();
        phone.back();
        // one navbar action runs at once
        phone.tap("Vergangene Trainings").tap("Mehr");
        // With only one navbar action, "Mehr" runs it at once: the evaluation URL is sent and no
        // dialog appears.
        assertTrue(lastSentUrl().endsWith("/rgc/res/evaluation.html"));
        assertFalse(phone.screen().contains("-- dialog --"));
    }

    @Test
    public void eventsForwardImageCellsAndGallery() throws Exception {
        signIn();
        phone.tap("News").tap("Veranstaltungen");
        // the past event is filtered out (CURR_OR_FUTURE)
        assertEquals("Workshop Gesprächsführung\nFranchise-Infoabend\nTrainerkonferenz\nPartnerfest\n", rows());
        phone.tap("Mehr");
        // "Mehr" here opens AddVeranstaltungActivity inside an ActivityStack, which is why two
        // backs follow.
        assertSame(AddVeranstaltungActivity.class, phone.shown().getClass());
        assertTrue(phone.shown().getParent() instanceof ActivityStack);
        phone.back().back();

        phone.tap("Events");
        // The events menu with nothing to show displays its empty-state text instead of rows.
        assertTrue(phone.screen().contains("Derzeit keine aktuelle Veranstaltung."));
        phone.back();

        // a menu of one item opens that item: here a PDF, handed to a viewer
        phone.tap("Kurzleitfaden");
        // The PDF goes out as an external intent typed application/pdf rather than opening a
        // screen.
        assertEquals("application/pdf", phone.external.get(phone.external.size() - 1).getType());

        phone.tap("Unsere Angebote");
        assertSame(ImageCellActivity.class, phone.shown().getClass());
        ListView cells = (ListView) phone.shown().findViewById(android.R.id.list);
        // Three cells, and the first one displays its banner image.
        assertEquals(3, cells.getCount());
        assertNotNull(((ImageView) cells.getChildAt(0).findViewById(R.id.image)).getDrawable());
        // a row without banner, bound to a recycled row, shows no image
        View cell = cells.getChildAt(0);
        // getView is called with the shown cell as convertView, so the old drawable must be
        // cleared for an item without a banner.
        new BannerAdapter(phone.shown(), Collections.singletonList(new ListItem(new BannerTextScreen(), false))).getView(0, cell, cells);
        assertNull(((ImageView) cell.findViewById(R.id.image)).getDrawable());
        phone.tap("Coaching");
        assertTrue(phone.screen().contains("[navbarTitle] Coaching"));
        phone.back().back();

        phone.tap("Bildergalerie");
        GridView grid = (GridView) phone.shown().findViewById(R.id.gridview);
        assertEquals(3, grid.getCount());
        // Item 1 is clicked directly on the grid, then settle lets ImageScreenActivity start.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        phone.settle();
        assertSame(ImageScreenActivity.class, phone.current().getClass());
        // The gallery passes the tapped position as the "position" extra and all three images as
        // the next activity data.
        assertEquals(1, phone.current().getIntent().getIntExtra("position", -1));
        assertEquals(3, ((List<?>) acc().getNextActivityData()).size());
        assertNotNull(((ImageView) phone.current().findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void lockedItemsAskForTheirCodeAndOpenOnceUnlocked() {
        BannerTextScreen prices = new BannerTextScreen();
        prices.setTitle("Partnerkonditionen");
        BannerTextScreen news = new BannerTextScreen();
        news.setTitle("Partnernews");
        ArrayList<ListItem> items = new ArrayList<>();
        // Only the first item is locked, with code 4711; the second opens freely.
        items.add(new RestrictedListItem(prices, "4711"));
        items.add(new ListItem(news, false));
        // the app hands an icon menu to the dispatch as the target of a row of the sales tab
        MenuItem item = new MenuItem();
        item.setTarget(new IconMenuScreen("Partnerbereich", items));
        MenuScreen sales = new MenuScreen();
        sales.getMenuItems().add(item);
        Content content = new Content();
        content.setScreen(sales);
        Map<String, Content> contents = new HashMap<>();
        contents.put("SALES", content);
        // The content is stored under "SALES", so the tab host shows this menu in its sales tab.
        acc().setAppContents(contents);
        phone.launch(new Intent(phone.app(), RGCApplication.TABHOST_CLASS)).tap("Partnerbereich");

        phone.tap("Partnerkonditionen");
        assertTrue(phone.screen().contains(phone.app().getString(R.string.insert_code)));
        // A wrong code gives a toast and leaves the menu shown.
        phone.type("", "0000").tap("Ok");
        assertTrue(phone.toasts().contains(phone.app().getString(R.string.wrong_code)));
        assertSame(MenuScreenActivity.class, phone.shown().getClass());
        // The right code unlocks the item but does not open it; the next tap opens it without a
        // prompt.
        phone.tap("Partnerkonditionen").type("", "4711").tap("Ok");
        phone.tap("Partnerkonditionen");
        assertSame(ExtendedBannerTextScreenActivity.class, phone.shown().getClass());
        assertTrue(phone.screen().contains("[navbarTitle] Partnerkonditionen"));

        // outside the tab host the item asks for its code too
        items.set(0, new RestrictedListItem(prices, "0815"));
        acc().setNextActivityData(item.getTarget());
        phone.launch(new Intent(phone.app(), MenuScreenActivity.class)).tap("Partnerkonditionen");
        assertTrue(phone.screen().contains(phone.app().getString(R.string.insert_code)));
    }

    @Test
    public void slipsOfListTapsAndRecycledRows() throws Exception {
        signIn();
        phone.tap("News");
        // a list tap on an image screen hands ImageScreenActivity the image's URL
        phone.tap("Unser Team");
        assertSame(ImageScreenActivity.class, phone.shown().getClass());
        assertNotNull(((ImageView) phone.shown().findViewById(R.id.imageView)).getDrawable());
        phone.back();
        // the calendar menu pushes the calendar and finishes itself: the calendar stays shown
        phone.tap("Veranstaltungskalender").waitSeconds(1);
        assertSame(CalendarActivity.class, phone.shown().getClass());
        assertTrue(phone.screen().contains("[navbarTitle] Veranstaltungskalender"));
        phone.back();
        // Back returns to the news screen, because the calendar menu has already finished.
        assertSame(com.ixberia.iom.activity.NewsActivity.class, phone.shown().getClass());

        // a row that is recycled from one without icon shows its own icon
        BannerTextScreen target = new BannerTextScreen();
        target.setTitle("Ohne Symbol");
        MenuItem withIcon = new MenuItem();
        withIcon.setLabel("Mit Symbol");
        withIcon.setBitmapImg(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(target, false));
        items.add(new ListItem(withIcon));
        IconMenuListAdapter adapter = new IconMenuListAdapter(phone.app(), items);
        // With a null convertView, a new row is inflated; its item has no icon, so the icon view
        // is GONE.
        View row = adapter.getView(0, null, list());
        assertEquals(View.GONE, row.findViewById(R.id.icon).getVisibility());
        // The same row is reused for the item with a bitmap, and its icon has to become VISIBLE
        // again.
        assertEquals(View.VISIBLE, adapter.getView(1, row, list()).findViewById(R.id.icon).getVisibility());
    }

    // ---- rules

    private static TaggedMenuItem dated(String label, int fromDays, int toDays) {
        // validFrom and validTo are ISO date strings relative to today. For example, (-3, 3)
        // covers three days back to three days ahead. The target title equals the label, so a tap
        // can be matched to its row.
        TaggedMenuItem item = new TaggedMenuItem();
        item.setLabel(label);
        item.setValidFrom(LocalDate.now().plusDays(fromDays).toString());
        item.setValidTo(LocalDate.now().plusDays(toDays).toString());
        BannerTextScreen target = new BannerTextScreen();
        target.setTitle(label);
        item.setTarget(target);
        return item;
    }

    /** Shows the menu the way the dispatch hands it over, outside a tab. */
    private void show(MenuScreen menu) {
        // The data is set before launch, because the activity reads it when it starts.
        acc().setNextActivityData(menu);
        phone.launch(new Intent(phone.app(), MenuScreenActivity.class));
    }

    @Test
    public void validityFilterKeepsItemsByTheirDates() {
        MenuScreen menu = new MenuScreen();
        menu.setTitle("Termine");
        menu.setStyle(MenuStyle.PLAIN);
        menu.getMenuItems().add(dated("Vorbei", -10, -1));
        menu.getMenuItems().add(dated("Heute", 0, 0));
        menu.getMenuItems().add(dated("Laufend", -3, 3));
        menu.getMenuItems().add(dated("Bald", 1, 5));
        TaggedMenuItem undated = dated("Ohne Datum", 0, 0);
        // An empty validTo leaves the item without an end date; the assertions below show it kept
        // under every filter.
        undated.setValidTo("");
        menu.getMenuItems().add(undated);
        // A plain MenuItem carries no dates and is kept under every filter too.
        MenuItem plain = new MenuItem();
        plain.setLabel("Einfach");
        plain.setTarget(new BannerTextScreen());
        menu.getMenuItems().add(plain);

        menu.setValidityFilter(ValidityFilter.ALL);
        show(menu);
        // ALL keeps every item in insertion order.
        assertEquals("Vorbei\nHeute\nLaufend\nBald\nOhne Datum\nEinfach\n", rows());
        menu.setValidityFilter(ValidityFilter.CURR);
        show(menu);
        // CURR drops the item that ended yesterday and the one starting tomorrow. The (0, 0) item
        // stays, so a single day from today to today counts as current.
        assertEquals("Heute\nLaufend\nOhne Datum\nEinfach\n", rows());
        menu.setValidityFilter(ValidityFilter.CURR_OR_FUTURE);
        show(menu);
        // CURR_OR_FUTURE brings back the item that starts tomorrow, but still drops the past one.
        assertEquals("Heute\nLaufend\nBald\nOhne Datum\nEinfach\n", rows());
    }

    /** Taps every row and checks that each item row hands over its own target. */
    private void assertEveryRowOpensItsItem() {
        ListView list = list();
        // Header rows must be disabled. Each item row is clicked, and the title of the data it
        // hands over must match the row, which works because dated gives each target the label as
        // its title.
        for (int position = 0; position < list.getCount(); position++) {
            Object row = list.getAdapter().getItem(position);
            if (row instanceof ListItem) {
                list.performItemClick(null, position, position);
                assertEquals("row " + position, ((ListItem) row).getTitle(), ((Screen) acc().getNextActivityData()).getTitle());
            } else {
                assertFalse(list.getAdapter().isEnabled(position));
            }
        }
    }

    @Test
    public void sectionsCountTheirHeadersAndOpenTheTappedItem() {
        MenuScreen menu = new MenuScreen();
        menu.setTitle("Archiv");
        menu.setStyle(MenuStyle.PLAIN);
        menu.setValidityFilter(ValidityFilter.ALL);
        // Three categories are declared, but nothing is tagged "l", so "Leer" gets no section.
        for (String[] category : new String[][] {{"i", "Intern"}, {"l", "Leer"}, {"m", "Markt"}}) {
            CategoryDeclaration declaration = new CategoryDeclaration();
            declaration.setKey(category[0]);
            declaration.setLabel(category[1]);
            menu.getCategories().put(category[0], declaration);
            menu.getCategoriesOrder().add(declaration);
        }
        // Each spec holds the label followed by its category tags; "Beides" carries both "i" and
        // "m".
        String[][] items = {{"zuletzt", "i"}, {"Beides", "i", "m"}, {"markt", "m"}, {"anfang", "i"}};
        for (String[] spec : items) {
            TaggedMenuItem item = dated(spec[0], 0, 0);
            for (int t = 1; t < spec.length; t++) {
                item.getCategoryTags().add(spec[t]);
            }
            menu.getMenuItems().add(item);
        }
        // Two display options; the first, Categorized, is the one in effect when the menu opens.
        for (Object[] option : new Object[][] {{"Kategorien", DisplayOption.Type.Categorized}, {"A–Z", DisplayOption.Type.Alphabetic}}) {
            DisplayOption displayOption = new DisplayOption();
            displayOption.setLabel((String) option[0]);
            displayOption.setType((DisplayOption.Type) option[1]);
            menu.getDisplayOptions().add(displayOption);
        }
        show(menu);
        // an item with two categories is in both; an empty category has no section
        assertEquals("[Intern]\nzuletzt\nBeides\nanfang\n[Markt]\nBeides\nmarkt\n", rows());
        assertEveryRowOpensItsItem();
        // the second display option (a tap; the phone does not start the items opened above)
        ((ViewGroup) phone.shown().findViewById(R.id.bannerFilterLayout)).getChildAt(1).performClick();
        // The alphabetic order ignores case ("Beides" sorts between "anfang" and "markt"), headers
        // use the upper-case initial, and the item with two categories appears only once.
        assertEquals("[A]\nanfang\n[B]\nBeides\n[M]\nmarkt\n[Z]\nzuletzt\n", rows());
        assertEveryRowOpensItsItem();
    }
}
