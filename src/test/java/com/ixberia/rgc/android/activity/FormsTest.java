/*
 * Robolectric tests that drive the form-like screens through the Phone test host. Each test builds
 * model screens in code and opens them inside the tab host (via Tabs) or directly as an activity.
 * It then taps and types by view id or label and inspects either the Intent handed to the outside
 * world (read through Tabs.sent) or the uploads recorded by the stub web service. The phone field
 * is assigned inside each test, not in a @Before method, so every test must assign it before
 * anything can fail. profile() must run before a form's activity starts, because the forms prefill
 * from those stored values.
 */
package com.ixberia.rgc.android.activity;

import static com.ixberia.rgc.android.activity.Tabs.assertShows;
import static com.ixberia.rgc.android.activity.Tabs.sent;
import static com.ixberia.rgc.android.activity.Tabs.view;
import static com.ixberia.rgc.android.activity.Tabs.withButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ContactScreen;
import com.ixberia.rgc.android.content.QRScreen;
import com.ixberia.rgc.android.content.ReservationScreen;
import com.ixberia.rgc.android.content.StartAppScreen;
import com.ixberia.rgc.android.model.CommentScreen;
import com.ixberia.rgc.android.model.CustomScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.stubs.servers.RgcWebService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 10, point 6: reservation and contact forms, QR code, comment, start-app and custom screens. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Assigned at the start of each test; close() depends on it being non-null.
     */
    private Phone phone;

    @After
    public void close() {
        // Runs after every test, so a test that never assigned phone makes this call throw.
        phone.close();
    }

    @Test
    public void reservationMailFromFieldsAndStoredProfile() throws Exception {
        phone = Tabs.synced();
        // The profile is stored before the form opens, so the first-name field and the male radio
        // button below show the stored values.
        profile();
        ReservationScreen reservation = new ReservationScreen();
        reservation.setTitle("Seminarraum reservieren");
        reservation.setRecipientEmail("raum@iom-akademie.example");
        reservation.setReservationType("Ihr Seminarraum");
        reservation.setStartTitle("Von:");
        // The reservation sits in the tab host under its title, and tapping that title opens the
        // form.
        Tabs.launch(phone, reservation).tap("Seminarraum reservieren");
        assertShows(phone, "[textArrival] Von:", "[editFirstname] <input \"Anna\">", "[radioSexMale] [x] Herr");
        // type returns the phone, so the fields are filled in one chain before the submit tap.
        phone.type("editArrival", "3.3.").type("editDeparture", "5.3.").type("editNumAdults", "12").type("editZIP", "80331");
        phone.tap("submitReservation");
        assertShows(phone, "-- toast: Anfrage wird vorbereitet");
        Intent mail = sent(phone);
        assertArrayEquals(new String[] {"raum@iom-akademie.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Anfrage über die App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Reservation mail lines end in CRLF. The text starts with the reservation type, then the
        // start title followed by the typed arrival value.
        assertTrue(text, text.startsWith("Ihr Seminarraum\r\nVon: 3.3.\r\nAbreise: 5.3.\r\nAnzahl Erwachsene: 12\r\n"));
        // The stored gender value "male" becomes "Männlich" in the mail text, while the form
        // showed the radio button as "Herr".
        assertTrue(text, text.contains("Geschlecht: Männlich\r\nVorname: Anna\r\nNachname: Berger\r\nE-Mail: anna@example.org\r\n"
                + "Telefonnummer: 089123\r\nPostleitzahl: 80331\r\n"));
    }

    @Test
    public void contactMailIsPlainTextWithTheZip() throws Exception {
        phone = new Phone();
        profile();
        ContactScreen contact = new ContactScreen();
        contact.setTitle("Anfrage");
        contact.setReceiverMailAddress("makler@iom-akademie.example");
        contact.setSubject("Objekt IM-1001");
        contact.setEmailReference("Objektnummer: IM-1001");
        ((RGCApplication) phone.app()).setNextActivityData(contact);
        // The contact model was handed over just above through setNextActivityData. It must be set
        // before launch, since the activity takes it when it starts.
        phone.launch(new Intent(phone.app(), ContactScreenActivity.class));
        phone.type("editZIP", "80331").type("editCity", "München");
        // The contact form uses the same submit button id as the reservation form.
        phone.tap("submitReservation");
        Intent mail = sent(phone);
        // Unlike the reservation mail, this one is typed text/plain and its lines end in "\n"
        // alone.
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {"makler@iom-akademie.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Objekt IM-1001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The email reference set on the model is the first line of the body.
        assertTrue(text, text.startsWith("Objektnummer: IM-1001\n"));
        assertTrue(text, text.contains("Vorname: Anna\n"));
        assertTrue(text, text.contains("Postleitzahl: 80331\nOrt: München\n"));
    }

    @Test
    public void qrCodeScreenShowsTheCodeAndRecommendsByMail() throws Exception {
        QRScreen qr = new QRScreen();
        qr.setTitle("App empfehlen");
        qr.setText("Scannen Sie den Code mit Ihrem Telefon.");
        qr.setQrRid(R.drawable.icon);
        // Tabs.open puts the QR screen in the tab host, and tapping its title opens
        // QRCodeActivity.
        phone = Tabs.open(qr).tap("App empfehlen");
        assertEquals(QRCodeActivity.class, phone.shown().getClass());
        assertShows(phone, "Scannen Sie den Code mit Ihrem Telefon.");
        // Robolectric's drawable shadow records the resource id the drawable was created from,
        // which shows that the setQrRid value reached the ImageView.
        assertEquals(R.drawable.icon, shadowOf(((ImageView) view(phone, R.id.imageView)).getDrawable()).getCreatedFromResId());
        phone.tap("shareEmail");
        // Neither the subject nor the store link is set on the QRScreen model, so both are
        // supplied by the activity itself.
        assertEquals("Empfehlung: IOM", sent(phone).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent(phone).getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.ixberia.iom"));
    }

    @Test
    public void commentIsUploadedToIdeas() throws Exception {
        // The comment screen is the target of the "Kommentieren" button on the "Artikel" screen,
        // and tapping it opens the comment dialog.
        phone = Tabs.open(withButton("Artikel", "Kommentieren", comment("4711"))).tap("Artikel").tap("Kommentieren");
        assertShows(phone, "[alertTitle] Kommentar");
        phone.type("", "Sehr hilfreich!").tap("Senden");
        // The upload finishes asynchronously, so this polls every 0.2 s, at most 50 times (10 s),
        // and stops as soon as one upload is recorded. If none arrives, get(0) fails.
        for (int i = 0; i < 50 && phone.servers().getUploads().isEmpty(); i++) {
            phone.waitSeconds(0.2);
        }
        RgcWebService.Upload upload = phone.servers().getUploads().get(0);
        // The upload carries the typed text as "txt", the commented article id as "cs" and the
        // client id as "client".
        assertEquals("Sehr hilfreich!", upload.fields().get("txt"));
        assertEquals("4711", upload.fields().get("cs"));
        assertEquals("0", upload.fields().get("client"));

        // outside the tab host the same
        ((RGCApplication) phone.app()).setNextActivityData(withButton("Artikel", "Kommentieren", comment("4712")));
        // The same button, this time on ExtendedBannerTextScreenActivity launched directly rather
        // than from a tab.
        phone.launch(new Intent(phone.app(), ExtendedBannerTextScreenActivity.class)).tap("Kommentieren");
        phone.type("", "Danke!").tap("Senden");
        // Uploads accumulate, so this waits for a second one and reads index 1 for the article id
        // 4712.
        for (int i = 0; i < 50 && phone.servers().getUploads().size() < 2; i++) {
            phone.waitSeconds(0.2);
        }
        assertEquals("4712", phone.servers().getUploads().get(1).fields().get("cs"));
    }

    @Test
    public void startAppLaunchesTheAppOrOpensTheStore() throws Exception {
        phone = Tabs.synced();
        ComponentName lawine = new ComponentName("com.ixberia.android.lawine", "com.ixberia.android.lawine.Main");
        // The lawine component is registered in Robolectric's package manager with a MAIN/LAUNCHER
        // filter, so it counts as an installed, launchable app, while the wetter package has
        // nothing registered.
        shadowOf(phone.app().getPackageManager()).addActivityIfNotPresent(lawine);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(phone.app().getPackageManager()).addIntentFilterForActivity(lawine, launcher);
        StartAppScreen store = new StartAppScreen("com.ixberia.android.wetter");
        store.setTitle("Wetter-App");
        Tabs.launch(phone, store, withButton("Apps", "Lawinen-App öffnen", new StartAppScreen("com.ixberia.android.lawine")));

        phone.tap("Wetter-App");
        // With no launchable activity for its package, the start-app screen sends a market URI for
        // that package.
        assertEquals("market://details?id=com.ixberia.android.wetter", sent(phone).getDataString());
        phone.tap("Apps").tap("Lawinen-App öffnen");
        // With the package installed, the sent intent targets the registered launcher component.
        assertEquals(lawine, sent(phone).getComponent());
    }

    @Test
    public void customScreensGoToTheScreenHandlerElseAToast() throws Exception {
        // The titled screen becomes the tab "Feedback". The untitled one is reached only through
        // the "Eigenes" button.
        CustomScreen listed = new CustomScreen();
        listed.setTitle("Feedback");
        CustomScreen custom = new CustomScreen();
        phone = Tabs.open(listed, withButton("Seite", "Eigenes", custom));
        phone.tap("Feedback");
        // While SCREEN_HANDLER is null, tapping a CustomScreen tab toasts "Not implemented yet:"
        // followed by the screen's class name.
        assertShows(phone, "-- toast: Not implemented yet: " + CustomScreen.class.getName());

        final List<Screen> handled = new ArrayList<>();
        // SCREEN_HANDLER is static, so the lambda collects every custom screen the app dispatches
        // until the field is reset below.
        RGCApplication.SCREEN_HANDLER = (activity, screen) -> handled.add(screen);
        phone.tap("Feedback");
        assertEquals(listed, handled.get(0));
        phone.tap("Seite").tap("Eigenes");
        assertEquals(custom, handled.get(1));
        // The static handler is cleared again so the default behaviour returns for the following
        // tap and for later tests.
        RGCApplication.SCREEN_HANDLER = null;
        phone.tap("Eigenes");
        // The button path toasts a different prefix, "TargetScreen:", than the tab path did with
        // the handler unset.
        assertShows(phone, "-- toast: TargetScreen: " + CustomScreen.class.getName());
    }

    private void profile() {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the values are stored before any
        // form reads them.
        phone.app().getSharedPreferences(RGCApplication.PREFERENCES, 0).edit().putString("gender", "male")
                .putString("firstname", "Anna").putString("lastname", "Berger").putString("email", "anna@example.org")
                .putString("phone", "089123").commit();
    }

    /**
     * The article id set here is the value the upload sends as "cs".
     */
    private static CommentScreen comment(String article) {
        CommentScreen comment = new CommentScreen();
        comment.setIdOfCommentedArticle(article);
        return comment;
    }
}
