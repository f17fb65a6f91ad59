/*
 * Runs the app on a Robolectric phone through its action screens and checks what each action leads
 * to: an intent handed to another app, the next activity shown, a toast line in the printed
 * screen, or data written to the contacts provider or to a replacement server. Each test gets its
 * phone from Tabs, either opened as is, opened with an added action screen, or synced and then
 * launched with chosen screens. It then taps labels in order and asserts on the result. The shared
 * phone field lets the @After method close whichever phone the test made, and the two helpers at
 * the end build labelled web and screen actions.
 */
package com.ixberia.rgc.android.activity;

import static com.ixberia.rgc.android.activity.Tabs.actionScreen;
import static com.ixberia.rgc.android.activity.Tabs.assertShows;
import static com.ixberia.rgc.android.activity.Tabs.sent;
import static com.ixberia.rgc.android.activity.Tabs.withButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ActivityAction;
import com.ixberia.rgc.android.content.AddBTSAction;
import com.ixberia.rgc.android.content.ContactAction;
import com.ixberia.rgc.android.content.RefreshAction;
import com.ixberia.rgc.android.content.ReservationScreen;
import com.ixberia.rgc.android.content.SettingsScreen;
import com.ixberia.rgc.android.model.ActionList;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.CallAction;
import com.ixberia.rgc.android.model.CustomScreen;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.MenuStyle;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.ScreenAction;
import com.ixberia.rgc.android.model.WebAction;
import com.ixberia.rgc.android.model.WebScreen;
import com.ixberia.rgc.android.synch.ExternalResources;
import com.ixberia.stubs.servers.TwitterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 10, point 3 (and 7): the action screen and each action, from the sales tab. */
@RunWith(RobolectricTestRunner.class)
public class ActionScreenTest {

    /**
     * Base of the resources served on local port 8089; intent data and extras are compared against
     * URLs built from it, so it must match where the served content points.
     */
    private static final String RES = "http://localhost:8089/rgc/res/";
    /**
     * Assigned at the start of every test and closed after it by close().
     */
    private Phone phone;

    @After
    public void close() {
        // JUnit runs this after every test, passed or failed.
        phone.close();
    }

    @Test
    public void actionScreenListsItsActionsAndRunsTheTappedOne() throws Exception {
        phone = Tabs.open();
        // The action screen's label opens its list and an entry's label runs that action, so the
        // screen label is tapped again before each further action.
        phone.tap("Vertrieb kontaktieren").tap("Vertriebsbüro anrufen");
        // A call action is expected to open the dialer with ACTION_DIAL and a tel: URI rather than
        // to place the call.
        assertEquals(Intent.ACTION_DIAL, sent(phone).getAction());
        assertEquals("tel:+498912345670", sent(phone).getDataString());

        // A mail action is expected as ACTION_SEND with the recipient in EXTRA_EMAIL as a string
        // array, plus subject and body extras.
        phone.tap("Vertrieb kontaktieren").tap("E-Mail an den Vertrieb");
        Intent mail = sent(phone);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"vertrieb@iom-akademie.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Anfrage aus der IOM App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Guten Tag"));

        phone.tap("Vertrieb kontaktieren").tap("Website der Akademie");
        // A web action's relative target comes out as an absolute URL under RES.
        assertEquals(RES + "iom-info.html", sent(phone).getDataString());
    }

    /** Point 7: an inline mailAction keeps its label and subject. */
    @Test
    public void inlineMailActionKeepsLabelAndSubject() throws Exception {
        phone = Tabs.open();
        phone.tap("Vertrieb kontaktieren").tap("Frage zur Rechnung");
        // The inline action carries its own recipient, different from the first test's mail
        // action.
        assertArrayEquals(new String[] {"buchhaltung@iom-akademie.example"}, sent(phone).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Rechnung", sent(phone).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void screenActionsOpenEachTargetType() throws Exception {
        // Syncing first loads the content, so Tabs.screen can look screens up by their id.
        phone = Tabs.synced();
        // Index 5 depends on the order of the synced SALES menu; a different menu changes which
        // screen this is.
        Screen standorte = ((MenuScreen) Tabs.screen(phone, "SALES")).getMenuItems().get(5).getTarget();
        WebScreen web = new WebScreen();
        web.setUrl(RES + "aktion.html");
        MenuScreen menu = new MenuScreen();
        menu.setTitle("Archiv");
        menu.setStyle(MenuStyle.PLAIN);
        final List<Screen> handled = new ArrayList<>();
        // The handler records every screen it is given; the test later expects exactly one, the
        // CustomScreen.
        RGCApplication.SCREEN_HANDLER = (activity, screen) -> handled.add(screen);
        // Adds an action screen labelled Ziele with one screen action per target type.
        Tabs.launch(phone, Tabs.screen(phone, "MY_UPCOMING_TRAININGS"), actionScreen("Ziele", screenAction("Standorte", standorte), screenAction("Reservieren", new ReservationScreen()),
                screenAction("Aktion im Web", web), screenAction("Einstellungen", new SettingsScreen()),
                screenAction("Menü", menu), screenAction("Eigener Screen", new CustomScreen())));

        phone.tap("Vertrieb kontaktieren").tap("Preisliste 2025");
        assertEquals("application/pdf", sent(phone).getType());
        phone.tap("Vertrieb kontaktieren").tap("Anfahrt zur Zentrale");
        // Targets that open an activity are followed by back(); targets that hand an intent to
        // another app leave the tab showing, so the next tap follows directly.
        assertEquals(MapPinScreenActivity.class, phone.shown().getClass());
        phone.back().tap("Vertrieb kontaktieren").tap("Über die Aktion");
        assertEquals(ExtendedBannerTextScreenActivity.class, phone.shown().getClass());
        assertShows(phone, "Aktion des Monats");
        phone.back();

        // The map entry is tapped as Unsere Standorte and the menu entry as Archiv, not by their
        // action labels, so these entries are expected to show their target's title.
        phone.tap("Ziele").tap("Unsere Standorte");
        // A map target becomes a navigation URL whose daddr is latitude,longitude.
        assertEquals("http://maps.google.com/maps?daddr=48.1372,11.5756", sent(phone).getDataString());
        phone.tap("Ziele").tap("Reservieren");
        assertEquals(ReservationScreenActivity.class, phone.shown().getClass());
        phone.back().tap("Ziele").tap("Aktion im Web");
        assertEquals(RES + "aktion.html", sent(phone).getDataString());
        phone.tap("Ziele").tap("Einstellungen");
        assertEquals(RGCApplication.SETTINGS_CLASS, phone.shown().getClass());
        phone.back().tap("Ziele").tap("Archiv");
        assertEquals(MenuScreenActivity.class, phone.shown().getClass());
        assertShows(phone, "Archiv");
        phone.back().tap("Ziele").tap("Eigener Screen");
        // Only the CustomScreen goes to SCREEN_HANDLER; the other targets above open their own
        // activities or intents.
        assertEquals(1, handled.size());
        assertTrue(handled.get(0) instanceof CustomScreen);

        // a button's target: the trainings' organisation screen routes to the seminar
        phone.tap("Kommende Trainings").tap("Grundlagenseminar Kommunikation").tap("Organisation")
                .tap("IOM München");
        // The organisation screen's location leads to the same map intent as the Standorte target.
        assertEquals("http://maps.google.com/maps?daddr=48.1372,11.5756", sent(phone).getDataString());

        // outside the tab host the menu opens too
        ((RGCApplication) phone.app()).setNextActivityData(withButton("Außerhalb", "Zum Archiv", actionScreen("Ziele", screenAction("Menü", menu))));
        // The screen data is set on the application before the launch, so the activity started
        // directly from an intent finds its button screen there.
        phone.launch(new Intent(phone.app(), ExtendedBannerTextScreenActivity.class)).tap("Zum Archiv");
        assertEquals(MenuScreenActivity.class, phone.shown().getClass());
    }

    @Test
    public void shareByMailSendsUrlTextAndImage() throws Exception {
        phone = Tabs.open();
        phone.tap("Vertrieb kontaktieren").tap("Per E-Mail empfehlen");
        assertEquals("Empfehlung: IOM Akademie", sent(phone).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Die Seminare der IOM Akademie kann ich nur empfehlen.", sent(phone).getStringExtra(Intent.EXTRA_TEXT));

        // the first time the picture is not loaded yet: the mail is offered once it is
        ExternalResources.getInstance().getFileForURL(RES + "aktion_motiv.jpg").delete();
        // The loop polls for at most 50 × 0.2 s = 10 s until a new external intent appears,
        // because the mail is sent only after the picture has loaded.
        int sentBefore = phone.external.size();
        phone.tap("Vertrieb kontaktieren").tap("Aktionsmotiv per E-Mail senden");
        for (int i = 0; i < 50 && phone.external.size() == sentBefore; i++) {
            phone.waitSeconds(0.2);
        }
        Intent image = sent(phone);
        assertEquals("image/jpeg", image.getType());
        // The picture is expected as a content URI with a read grant, so the receiving app can
        // read it without file access.
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = phone.app().getContentResolver().openInputStream(stream)) {
            // read() returns -1 at end of stream, so a value of 0 or more proves at least one byte
            // is served.
            assertTrue(in.read() >= 0);
        }

        // the navbar's action list offers the share actions
        phone.tap("News").tap("Neues Trainingskonzept");
        // The navbar action button is clicked directly and settle() lets its action list appear
        // before the assertion.
        phone.shown().findViewById(R.id.navbarActionButton).performClick();
        phone.settle();
        assertShows(phone, "Per E-Mail teilen", "Auf Twitter teilen", "Auf Facebook teilen");
        phone.tap("Per E-Mail teilen");
        assertEquals("Neues Trainingskonzept der IOM Akademie", sent(phone).getStringExtra(Intent.EXTRA_SUBJECT));
        // Sharing a news item by mail is expected to send its title as subject and its page URL as
        // the text.
        assertEquals(RES + "konzept-news.html", sent(phone).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookShowsItsErrorAndTwitterPostsAfterSignIn() throws Exception {
        phone = Tabs.open();
        phone.tap("Vertrieb kontaktieren").tap("Auf Facebook teilen");
        // Facebook sharing is expected to fail here and to show the error as a toast.
        assertShows(phone, "-- toast: DialogError");

        phone.tap("Vertrieb kontaktieren").tap("Auf Twitter teilen");
        Intent browser = sent(phone);
        // Twitter sharing first opens the browser on the local stub's OAuth authorize page with a
        // request token.
        assertTrue(browser.getDataString().startsWith("http://localhost:8089/twitter/oauth/authorize?oauth_token="));
        // the browser: the user allows the app, the page sends them back to it
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the Location header sending the user back to the app can
        // be read.
        page.setInstanceFollowRedirects(false);
        String back = page.getHeaderField("Location");
        assertTrue(back, back.startsWith("rgc://tweetactivity?"));
        phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));

        List<TwitterService.PostedStatus> posted = phone.servers().getPostedStatuses();
        assertEquals(1, posted.size());
        assertEquals("IOM Akademie: " + RES + "iom-info.html", posted.get(0).text());
        assertShows(phone, "-- toast: Tweet gesendet.", "Vertrieb kontaktieren");
    }

    @Test
    public void addContactInsertsIntoTheContacts() throws Exception {
        ContactAction contact = new ContactAction();
        contact.setLabel("Kontakt speichern");
        contact.setName("IOM Zentrale");
        // Stored as a number; the contact row is expected to read +498912345600, with a leading
        // plus added.
        contact.setPhone(498912345600L);
        contact.setEmail("info@iom-akademie.example");
        contact.setIcon(R.drawable.icon);
        phone = Tabs.open(actionScreen("Zentrale speichern", contact));
        phone.tap("Zentrale speichern");
        assertShows(phone, "-- toast: Kontakt angelegt: IOM Zentrale");

        List<String> rows = new ArrayList<>();
        // Reads every row of the contacts data table so each inserted kind can be matched as
        // mimetype=value.
        try (Cursor c = phone.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE)) + "="
                        + c.getString(c.getColumnIndex(ContactsContract.Data.DATA1)));
            }
        }
        assertTrue(rows.toString(), rows.contains(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "=+498912345600"));
        assertTrue(rows.toString(), rows.contains(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "=IOM Zentrale"));
        assertTrue(rows.toString(), rows.contains(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "=info@iom-akademie.example"));
        // Five rows in all, of which the three checked above are the phone, the name and the
        // email.
        assertEquals(5, rows.size());
    }

    @Test
    public void refreshActivityAndIdeaActions() throws Exception {
        phone = Tabs.synced();
        // The KONZEPT screen gets a banner action list holding only a refresh action for its own
        // id, with an icon.
        BannerTextScreen konzept = (BannerTextScreen) Tabs.screen(phone, "KONZEPT");
        RefreshAction refresh = new RefreshAction();
        refresh.setContentId("KONZEPT");
        ImageItem icon = new ImageItem();
        icon.setUrl(RES + "icon_info.png");
        refresh.setImg(icon);
        konzept.setBannerActions(new ActionList());
        konzept.getBannerActions().getActions().add(refresh);
        ActivityAction settings = new ActivityAction();
        settings.setLabel("Einstellungen öffnen");
        settings.setActivityClass(RGCApplication.SETTINGS_CLASS);
        AddBTSAction idea = new AddBTSAction();
        idea.setLabel("Idee einreichen");
        Tabs.launch(phone, konzept, actionScreen("Mehr", settings, idea));

        phone.tap("Konzept");
        Object shown = phone.shown();
        ((ViewGroup) phone.shown().findViewById(R.id.bannerActionsLayout)).getChildAt(0).performClick();
        // the sync runs in the background: the tap returns before it, the screen still shown
        assertSame(shown, phone.shown());
        phone.waitFor("-- toast: Aktualisierung erfolgreich.", 30);
        assertShows(phone, "Konzept");
        assertEquals(ExtendedBannerTextScreenActivity.class, phone.shown().getClass());
        // After the sync a new activity instance shows the screen.
        assertNotSame(shown, phone.shown());
        Screen synced = (Screen) ((RGCApplication) phone.app()).getNextActivityData();
        assertNotSame(konzept, synced);
        // The refreshed screen is a new object but keeps banner actions equal to the ones set
        // above.
        assertEquals(konzept.getBannerActions(), synced.getBannerActions());

        phone.back().tap("Mehr").tap("Einstellungen öffnen");
        assertEquals(RGCApplication.SETTINGS_CLASS, phone.shown().getClass());
        phone.back().tap("Mehr").tap("Idee einreichen");
        assertEquals(AddBTSActivity.class, phone.shown().getClass());
    }

    @Test
    public void callWithoutTelephonyAndWebWithoutApp() throws Exception {
        CallAction call = new CallAction();
        call.setLabel("Anrufen");
        call.setPhone(4312345L);
        phone = Tabs.open(actionScreen("Kontakt", call, webAction("Leer", ""), webAction("Ungültig", "iom:nirgends")));
        shadowOf(phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // With telephony off and activity checks on, Robolectric throws when no activity resolves
        // an intent, so the actions must handle that themselves.
        shadowOf(phone.app()).checkActivities(true);
        phone.tap("Kontakt").tap("Anrufen");
        assertShows(phone, "-- toast: Dieses Gerät kann nicht telefonieren.");
        // The empty URL gets no asserted toast; the unknown iom: scheme is expected to show the
        // invalid address toast.
        phone.tap("Kontakt").tap("Leer").tap("Kontakt").tap("Ungültig");
        assertShows(phone, "-- toast: Ungültige Adresse.");
        // None of the three actions may hand an intent to another app.
        assertTrue(phone.external.isEmpty());
    }

    /** A button's target (doAction(Screen)) for each screen type it names. */
    @Test
    public void buttonTargetsOpenEachScreenType() throws Exception {
        phone = Tabs.synced();
        MenuScreen news = (MenuScreen) Tabs.screen(phone, "NEWS");
        // Item 3 of NEWS is the gallery; its item 1 leads to an image screen.
        MenuScreen gallery = (MenuScreen) news.getMenuItems().get(3).getTarget();
        Tabs.launch(phone, withButton("Bild", "Bild öffnen", gallery.getMenuItems().get(1).getTarget()),
                withButton("Archiv", "Archiv öffnen", news.getMenuItems().get(1).getTarget()),
                withButton("Text", "Text öffnen", Tabs.screen(phone, "KONZEPT")),
                withButton("Preisliste", "Preisliste öffnen", ((MenuScreen) Tabs.screen(phone, "SALES")).getMenuItems().get(0).getTarget()),
                withButton("Einstellungsseite", "Einstellungen öffnen", new SettingsScreen()));

        phone.tap("Bild").tap("Bild öffnen");
        assertEquals(ImageScreenActivity.class, phone.shown().getClass());
        assertNotNull(((ImageView) phone.shown().findViewById(R.id.imageView)).getDrawable());
        // Two backs leave the target activity and then the button screen.
        phone.back().back().tap("Archiv").tap("Archiv öffnen");
        assertEquals(MenuScreenActivity.class, phone.shown().getClass());
        assertShows(phone, "Newsarchiv");
        phone.back().back().tap("Text").tap("Text öffnen");
        assertShows(phone, "[navbarTitle] Konzept");
        phone.back().back().tap("Preisliste").tap("Preisliste öffnen");
        assertEquals("application/pdf", sent(phone).getType());
        // The price list opened as a PDF intent, so one back leaves the button screen.
        phone.back().tap("Einstellungsseite").tap("Einstellungen öffnen");
        assertEquals(RGCApplication.SETTINGS_CLASS, phone.shown().getClass());
    }

    /**
     * Builds a web action with a label and a URL, which may be empty or invalid.
     */
    private static WebAction webAction(String label, String url) {
        WebAction action = new WebAction();
        action.setLabel(label);
        action.setUrl(url);
        return action;
    }

    /**
     * Builds a labelled action that opens the target screen when tapped.
     */
    private static ScreenAction screenAction(String label, Screen target) {
        ScreenAction action = new ScreenAction();
        action.setLabel(label);
        action.setTarget(target);
        return action;
    }
}
