/*
 * Robolectric tests that drive startup, sign-in, registration and push end to end through a Phone
 * helper and its stub web services. freshProcess gives each test a new Phone and close releases it
 * and restores the default Locale. Tests seed SharedPreferences with signedIn to begin where a
 * sign-in left off, launch the app, wait for texts on the screen, then check what the stub servers
 * recorded (synch requests, registrations, push registrations) and what was stored. The stub
 * servers answer only after phone.withServers(); tests that call it late see the app's failure
 * paths before that point.
 */
package com.ixberia.iom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixberia.iom.activity.SignupScreenActivity;
import com.ixberia.iom.activity.StartupActivity;
import com.ixberia.iom.helper.RoleHelper;
import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.EinstellungenScreenActivity;
import com.ixberia.rgc.android.activity.RegisterScreenActivity;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.receiver.C2DMRegistrationReceiver;
import com.ixberia.rgc.android.synch.ExternalResources;
import com.ixberia.stubs.servers.RgcWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Issue 8: start, sign-in, startup sync, registration and push, each from its start on the Phone. */
@RunWith(RobolectricTestRunner.class)
public class StartupSignupTest {

    /**
     * Replaced before every test, so no activity or server state carries over from one test to the
     * next.
     */
    private Phone phone;
    /**
     * Captured when JUnit creates the test instance, before any test changes it;
     * laterStartsSyncOnly... switches to German and then English.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void freshProcess() {
        phone = new Phone();
    }

    @After
    public void close() {
        // Restoring the Locale matters because the language at startup decides whether stored
        // content is wiped and resynced.
        phone.close();
        Locale.setDefault(locale);
    }

    /**
     * The same preferences file the app writes, so the assertions read userid, regstatus, lastSync
     * and the other keys it stores.
     */
    private SharedPreferences prefs() {
        return phone.app().getSharedPreferences(IOMApplication.PREFERENCES, Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return phone.app().getString(id);
    }

    /** What a sign-in left on the device: role, user id (if any) and the registration status. */
    private void signedIn(int userId, String regstatus) {
        RoleHelper.setRoleFromString(phone.app(), RoleHelper.TRAINER);
        // The role was just stored, and RoleHelper's static ROLE field is set back to UNKNOWN, so
        // the test does not begin with a role held in memory.
        ReflectionHelpers.setStaticField(RoleHelper.class, "ROLE", RoleHelper.Role.UNKNOWN);
        SharedPreferences.Editor editor = prefs().edit().putString("regstatus", regstatus);
        // Zero or a negative id, such as the -1 of the anonymous test, leaves userid out entirely.
        if (userId > 0) {
            editor.putInt(Preferences.USER_ID, userId);
        }
        // commit writes synchronously, so the values are on disk before the next launch reads
        // them.
        editor.commit();
    }

    private void until(BooleanSupplier condition) {
        // Polls at most 100 times with 0.1 s waits, about 10 s of phone time, and stops as soon as
        // the condition holds; the final assert fails the test if it never did.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            phone.waitSeconds(0.1);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void assertSignedIn(boolean trainer, int id, String gender, String name) {
        assertTrue(trainer ? RoleHelper.isTrainer() : RoleHelper.isFranchisor());
        // A default of -1 makes a missing userid fail against any expected id.
        assertEquals(id, prefs().getInt("userid", -1));
        assertEquals(gender, prefs().getString("gender", null));
        assertEquals(name, prefs().getString("fullname", null));
        // regstatus "done" is what the settings screen later reads as full registration.
        assertEquals("done", prefs().getString("regstatus", null));
    }

    // ---- one test per job

    @Test
    public void freshDeviceStartsOnSignUp() {
        phone.launch();
        assertTrue(phone.current() instanceof SignupScreenActivity);
        assertTrue(phone.screen().contains("QR-Code scannen"));
    }

    @Test
    public void signInWithTypedCodeStoresUserAndStarts() throws Exception {
        // Types the code, taps the button, then allows up to 60 s for the tab host's "Trainerpool"
        // tab to appear.
        phone.withServers().launch().type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
        assertSignedIn(true, 1001, "female", "Anna Berger");
        // the settings screen reads the registration status the sign-in stored
        phone.launch(new Intent(phone.app(), EinstellungenScreenActivity.class));
        assertTrue(phone.screen().contains(text(R.string.fullReg)));
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void signInByScanningQrCode() throws Exception {
        // Encodes the code into a 300 x 300 QR matrix and copies it into a bitmap pixel by pixel:
        // set modules opaque black, all others opaque white.
        BitMatrix matrix = new QRCodeWriter().encode("F0815", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The PNG is deleted when the JVM exits; withPicture hands it to the phone before launch
        // so that tapping btn_qr reads this picture.
        File picture = File.createTempFile("code", ".png");
        picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.withServers().withPicture(picture).launch().tap("btn_qr").waitFor("Trainerpool", 60);
        assertSignedIn(false, 2001, "male", "Thomas Maier");
    }

    @Test
    public void firstStartSyncsStoresAndOpensTabHost() throws Exception {
        signedIn(1001, "done");
        phone.withServers().launch().waitFor("Trainerpool", 60);

        // The first start must have obtained the storage permission before writing the synced
        // files.
        assertEquals(PackageManager.PERMISSION_GRANTED,
                phone.app().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        List<RgcWebService.SynchRequest> syncs = phone.servers().getSynchRequests();
        // Exactly one synch request, with -1 for every connector because nothing is stored yet;
        // later syncs send stored versions instead.
        assertEquals(1, syncs.size());
        assertTrue(syncs.get(0).connectors().values().stream().allMatch(v -> v == -1));
        // The merged synch response is written into the external resource root.
        assertTrue(new File(ExternalResources.getInstance().getRootDir(), "srMerged.xml").isFile());
        ProgressDialog progress = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = (ProgressDialog) dialog;
            }
        }
        assertEquals(100, progress.getProgress());
        Content trainings = ((RGCApplication) phone.app()).getAppContents().get("TRAININGS");
        // The stub data give the TRAININGS menu two items, and every id in appContentIDs must have
        // been loaded.
        assertEquals(2, ((MenuScreen) trainings.getScreen()).getMenuItems().size());
        for (String id : RGCApplication.appContentIDs) {
            assertTrue(id, ((RGCApplication) phone.app()).getAppContents().containsKey(id));
        }
    }

    @Test
    public void firstStartOfflineAndFailedSyncShowTheirDialogs() throws Exception {
        signedIn(1001, "done");
        ConnectivityManager cm = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later; a null active network is what the app sees as
        // offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.launch();
        assertTrue(phone.screen().contains(text(R.string.connectionRequired)));
        phone.tap(text(R.string.cancel));
        // Cancelling the connection dialog ends the app, leaving no current activity.
        assertEquals(null, phone.current());

        // online, but the web service does not answer: try again once it does
        shadowOf(cm).setActiveNetworkInfo(network);
        // Online now, but the stub servers are not started yet, so the sync fails and shows its
        // error dialog with "later" and "try again".
        phone.launch().waitFor(text(R.string.errorOnSync), 30);
        assertTrue(phone.screen().contains(text(R.string.later)));
        phone.withServers();
        // The servers answer from here on, so "try again" completes the sync and opens the tab
        // host.
        phone.tap(text(R.string.tryAgain)).waitFor("Trainerpool", 60);
    }

    @Test
    public void laterStartsSyncOnlyWhenDueAndAfterALanguageChange() throws Exception {
        // The first sync happens in German, so the switch to English further down counts as a
        // language change.
        Locale.setDefault(Locale.GERMANY);
        signedIn(1001, "done");
        phone.withServers().launch().waitFor("Trainerpool", 60);
        List<RgcWebService.SynchRequest> syncs = phone.servers().getSynchRequests();

        // synced within SYNC_OFFSET (by the background sync): stored contents, no sync
        prefs().edit().putLong("lastSync", System.currentTimeMillis()).commit();
        phone.launch().waitFor("Trainerpool", 60);
        // Still one request: the recent lastSync makes the start use the stored contents.
        assertEquals(1, phone.servers().getSynchRequests().size());
        // sync at startup switched off: none even when the last sync is old
        prefs().edit().putLong("lastSync", 1).putBoolean("syncatstartup", false).commit();
        phone.launch().waitFor("Trainerpool", 60);
        assertEquals(1, phone.servers().getSynchRequests().size());
        // switched on again and the last sync older than SYNC_OFFSET: a sync, sending the held versions
        prefs().edit().putLong("lastSync", System.currentTimeMillis() - (RGCApplication.SYNC_OFFSET + 1) * 60_000L)
                .putBoolean("syncatstartup", true).commit();
        phone.launch().waitFor("Trainerpool", 60);
        syncs = phone.servers().getSynchRequests();
        assertEquals(2, syncs.size());
        // The second request sends the versions stored by the first sync, so no connector is -1.
        assertFalse(syncs.get(1).connectors().containsValue(-1));
        // "sync now" syncs once, then is cleared
        prefs().edit().putLong("lastSync", System.currentTimeMillis()).putBoolean("syncnow", true).commit();
        phone.launch().waitFor("Trainerpool", 60);
        assertEquals(3, phone.servers().getSynchRequests().size());
        // getBoolean defaults to true, so this passes only if the app stored syncnow as false.
        assertFalse(prefs().getBoolean("syncnow", true));

        // a changed device language wipes the stored content and syncs it all again
        File stale = new File(ExternalResources.getInstance().getRootDir(), "stale.png");
        // createNewFile returning true proves the file was not there before, so its later absence
        // shows the wipe.
        assertTrue(stale.createNewFile());
        Locale.setDefault(Locale.ENGLISH);
        phone.launch().waitFor("Trainerpool", 60);
        syncs = phone.servers().getSynchRequests();
        assertEquals(4, syncs.size());
        // The fourth request asks for everything again (-1 for every connector), as on a first
        // start.
        assertTrue(syncs.get(3).connectors().values().stream().allMatch(v -> v == -1));
        assertFalse(stale.exists());
        assertTrue(new File(ExternalResources.getInstance().getRootDir(), "srMerged.xml").isFile());
        // the next due sync asks in the device's language too, for the held versions
        prefs().edit().putLong("lastSync", 1).commit();
        phone.launch().waitFor("Trainerpool", 60);
        syncs = phone.servers().getSynchRequests();
        // The fifth request carries "en", the language now set, and the versions the fourth sync
        // stored.
        assertEquals("en", syncs.get(4).lang());
        assertFalse(syncs.get(4).connectors().containsValue(-1));
    }

    @Test
    public void deviceWithoutUserIdRegistersAnonymouslyAndPushRegistersTheNewId() throws Exception {
        // With no userid stored the device must register anonymously before push can register.
        signedIn(-1, "done");
        phone.withServers().launch().waitFor("Trainerpool", 60);
        // Push registration runs in the background after startup, so it is polled for rather than
        // read at once.
        until(() -> !phone.servers().getPushRegistrations().isEmpty());
        RgcWebService.Registration registration = phone.servers().getRegistrations().get(0);
        // The anonymous registration asks for client 0; the client the server hands back is stored
        // as userid and used for the push registration.
        assertEquals(0, registration.requestedClient());
        assertEquals(registration.client(), prefs().getInt("userid", -1));
        assertEquals(registration.client(), phone.servers().getPushRegistrations().get(0).client());
    }

    @Test
    public void pushRegistrationRunsOncePerStoredId() throws Exception {
        signedIn(1001, "done");
        phone.withServers().launch().waitFor("Trainerpool", 60);
        // The empty default means the token has not been stored yet.
        until(() -> !prefs().getString("pushregid", "").isEmpty());
        List<RgcWebService.PushRegistration> pushes = phone.servers().getPushRegistrations();
        assertEquals(1, pushes.size());
        assertEquals(1001, pushes.get(0).client());
        assertEquals(pushes.get(0).token(), prefs().getString("pushregid", ""));

        phone.launch().waitFor("Trainerpool", 60);
        // The extra second lets any late second push registration arrive before the count is
        // checked.
        phone.waitSeconds(1);
        assertEquals(1, phone.servers().getPushRegistrations().size());
    }

    /** A device without Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class NoPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Robolectric runs this in place of the real method in tests whose Config lists this
            // shadow.
            return 1; // service missing
        }
    }

    /**
     * instrumentedPackages lets Robolectric shadow a class outside the Android framework.
     */
    @Config(shadows = NoPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    @Test
    public void withoutPlayServicesTheStartupGoesOnWithoutPush() throws Exception {
        signedIn(1001, "done");
        phone.withServers().launch().waitFor("Trainerpool", 60);
        assertTrue(phone.servers().getPushRegistrations().isEmpty());
    }

    @Test
    public void anInterruptedStoragePermissionRequestAsksAgain() {
        signedIn(1001, "done");
        // setup runs create, start and resume, during which the activity asks for the storage
        // permission.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Empty permission and result arrays are what an interrupted request delivers; the app
        // must ask again with a dialog.
        startup.onRequestPermissionsResult(shadowOf(startup).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRegistrationCallbackWithAnErrorKeepsTheStoredIdAndSendsNothing() throws Exception {
        signedIn(1001, "done");
        // A previously stored push id that the error callback must leave in place.
        prefs().edit().putString("pushregid", "alt").commit();
        phone.withServers();
        String registration = "com.google.android.c2dm.intent.REGISTRATION";
        new C2DMRegistrationReceiver().onReceive(phone.app(), new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        // the callbacks' work runs in turn, so the error's is done once the next id is sent
        new C2DMRegistrationReceiver().onReceive(phone.app(), new Intent(registration).putExtra("registration_id", "neu"));
        until(() -> phone.servers().getPushRegistrations().stream().anyMatch(p -> "neu".equals(p.token())));
        List<RgcWebService.PushRegistration> pushes = phone.servers().getPushRegistrations();
        // Only one push registration reached the server, so the error callback sent nothing, and
        // the stored id is the new one.
        assertEquals(1, pushes.size());
        assertEquals(1001, pushes.get(0).client());
        assertEquals("neu", prefs().getString("pushregid", ""));
    }

    @Test
    public void registerPromptOpensTheFormOrGoesOnLater() throws Exception {
        // An empty regstatus means the user is not fully registered, which brings up the register
        // prompt.
        signedIn(1001, "");
        phone.withServers().launch().waitFor(text(R.string.wannaRegister), 60);
        phone.tap(text(R.string.register));
        assertTrue(phone.current() instanceof RegisterScreenActivity);

        phone.launch().waitFor(text(R.string.wannaRegister), 60);
        // "Later" goes on to the tab host within 5 s, without another sync wait.
        phone.tap(text(R.string.later)).waitFor("Trainerpool", 5);
        // the fifth start asks no more
        prefs().edit().putInt("startcounter", 4).commit();
        // With startcounter at 4 this start is the fifth, which no longer shows the prompt.
        phone.launch().waitFor("Trainerpool", 60);
        assertFalse(phone.screen().contains(text(R.string.wannaRegister)));
    }

    @Test
    public void pushMessageNotifiesAndTheTapShowsItInTheApp() throws Exception {
        signedIn(1001, "done");
        // The pushed text must produce exactly one notification carrying that text.
        phone.withServers().push("Neue Schulung am Montag");
        NotificationManager manager = (NotificationManager) phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Neue Schulung am Montag", shadowOf(notifications.get(0)).getContentText().toString());
        // the startup runs, and the tab host shows the message
        phone.tapNotification().waitFor("Trainerpool", 60);
        // The message shows with the "[message]" prefix, and the screen dump is the failure text.
        assertTrue(phone.screen(), phone.screen().contains("[message] Neue Schulung am Montag"));
    }

    // ---- rules and error paths

    @Test
    public void signInRefusesEmptyUnknownAndUnreachable() throws Exception {
        // No code typed: only a toast, with no request made.
        phone.launch().tap("Anmelden");
        assertTrue(phone.toasts().contains(text(R.string.enterCode)));
        // The servers are not started yet, so a known code still fails with the loading error.
        phone.type("edit_code", "T4711").tap("Anmelden").waitFor(text(R.string.errorLoadingData), 30);
        phone.withServers();
        phone.type("edit_code", "X9999").tap("Anmelden").waitFor(text(R.string.wrong_code), 30);
        assertTrue(phone.current() instanceof SignupScreenActivity);
        // After all three failures the app is still on sign-up with no role and no userid stored.
        assertFalse(RoleHelper.isTrainer() || RoleHelper.isFranchisor());
        assertFalse(prefs().contains("userid"));
    }
}
