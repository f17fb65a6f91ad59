/*
 * Drives a Robolectric app as a phone would, keeping its own back stack of ActivityControllers.
 * Each user step (launch, type, tap, back, rotate, push) ends in settle(), which repeats step()
 * until nothing has happened for 400 ms. step() idles the main looper, then grants pending
 * permission requests, turns the app's recorded startActivity calls into stack entries or outgoing
 * intents, pops finished activities and delivers their results, fires due alarms and runs started
 * services. Screen reading walks the top activity's and the showing dialogs' views. The
 * constructor registers a camera, a media provider, telephony and a contacts provider before the
 * app runs.
 */
package com.ixberia.iom.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.ixberia.stubs.servers.StubServers;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone around the app in Robolectric: launches the LAUNCHER activity, follows the
 * activities the app starts and finishes, answers permission requests as a user who grants them,
 * mounts external storage, fires due alarms, runs the services the app starts, plays the camera
 * app with a given picture and the gallery's crop, and reads the screen (texts, dialogs, toasts)
 * and draws it to a PNG. Used by the start command
 * (PhoneMain) and by the job tests.
 */
public class Phone {

    /** An activity on the phone's back stack, with the request that started it. */
    private static class Entry {
        /**
         * All lifecycle calls for this entry and activity() go through this controller.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * The intent as the app sent it, before a chooser is unwrapped. Results are delivered
         * under it so the receiver recognises its own request.
         */
        final Intent intent;
        /**
         * -1 for starts that expect no result. removeFinished hands a result to the entry below
         * only when this is 0 or more.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * withServers binds the stub servers to this port on localhost.
     */
    public static final int PORT = 8089;

    /**
     * The back stack, bottom first, with the last entry as current(). Entries are removed only in
     * removeFinished and close.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** Intents the app sent to other apps (browser, mail, dialer, share ...). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Toasts already reported by show(). screen() leaves them out so each toast is printed once.
     */
    private final List<Toast> seenToasts = new ArrayList<>();
    /**
     * Null until withServers is called; close stops the servers only when they were started.
     */
    private StubServers servers;
    /**
     * When null, the camera cancels and pick/get-content requests get no answer.
     */
    private File picture;
    private File shotDir;
    /**
     * Numbers screenshots 00, 01 … across the whole run of this Phone.
     */
    private int shotNumber;
    /**
     * When null, show() does nothing.
     */
    private PrintStream out;

    /**
     * Everything here is set up before the app runs. The camera component with its IMAGE_CAPTURE
     * filter lets the app find a camera. ownActivity still rejects it because its package differs,
     * so start() routes capture intents to camera().
     */
    public Phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone: it has a camera app
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // and a media store
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
        // a phone: it can dial
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // and has its contacts app
        Robolectric.setupContentProvider(HostContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
    }

    /** Starts the replacement servers on this machine (localhost:8089). */
    public Phone withServers() throws IOException {
        // close() stops the servers started here.
        servers = StubServers.start(PORT);
        return this;
    }

    public StubServers servers() {
        return servers;
    }

    /** The picture file the camera app hands back when the app asks it for a photo. */
    public Phone withPicture(File picture) {
        this.picture = picture;
        return this;
    }

    /** Prints each screen to the stream and writes a screenshot per step into the folder. */
    public Phone printingTo(PrintStream out, File shotDir) {
        this.out = out;
        this.shotDir = shotDir;
        return this;
    }

    /**
     * Pops from the top, so each activity is torn down before the one that started it. A lifecycle
     * call that throws is swallowed, so the rest of the stack and the servers still close.
     */
    public void close() {
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            try {
                entry.controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that already went away
            }
        }
        if (servers != null) {
            servers.stop();
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the app's icon: starts the activity the manifest marks LAUNCHER. */
    public Phone launch() {
        // -1: the launcher expects no result back.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(intent, -1);
        settle();
        return this;
    }

    /** Starts the given intent as the system would (an app activity, or another app's). */
    public Phone launch(Intent intent) {
        start(intent, -1);
        settle();
        return this;
    }

    public Activity current() {
        // The top entry's activity, which may be a tab host or group; shown() descends from it.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** The innermost activity shown: the running child of a tab host or activity group. */
    @SuppressWarnings("deprecation")
    public Activity shown() {
        Activity activity = current();
        // Descends through nested groups. getCurrentActivity is tried first, then the
        // LocalActivityManager's current activity, and the walk stops at the first group that has
        // neither.
        while (activity instanceof android.app.ActivityGroup) {
            Activity child = ((android.app.ActivityGroup) activity).getCurrentActivity();
            if (child == null) {
                child = ((android.app.ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
            }
            if (child == null) {
                break;
            }
            activity = child;
        }
        return activity;
    }

    // ---- the user's steps

    /** Types text into the EditText found by id name, hint or current text. */
    public Phone type(String target, String text) {
        // With editable true, find matches only EditTexts, so a label carrying the same text is
        // passed over.
        View view = find(target, true);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no text field '" + target + "' on the screen:\n" + screen());
        }
        ((EditText) view).setText(text);
        settle();
        return this;
    }

    /** Taps the view found by its text, id name or content description (a dialog first). */
    public Phone tap(String target) {
        // Searches the dialog on top before the activity, and scrolls visible lists when nothing
        // is in sight.
        View view = find(target, false);
        if (view == null) {
            throw new AssertionError("nothing to tap named '" + target + "' on the screen:\n" + screen());
        }
        click(view);
        settle();
        return this;
    }

    /** Turns the phone: the activity on top gets the other orientation (recreated, as the system does). */
    public Phone rotate() {
        // Copies the app's configuration and flips the orientation: landscape becomes portrait,
        // and anything else, including undefined, becomes landscape. Only the top entry gets the
        // change, and activities below keep their old configuration.
        Configuration config = new Configuration(app().getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        stack.get(stack.size() - 1).controller.configurationChange(config).visible();
        settle();
        return this;
    }

    public Phone back() {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            // A showing dialog takes the back key before the activity, as on a device.
            dialog.onBackPressed();
        } else if (current() != null) {
            // the back key, sent to the window on top as the device does (inside a tab host it
            // reaches the focused child activity)
            current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Both events are sent because back handling normally fires on the up event after the
            // down was tracked.
            current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    /** Lets the given time pass while the app works in the background. */
    public Phone waitSeconds(double seconds) {
        // Each round sleeps 50 ms of real time and also advances the looper's clock by 50 ms. This
        // brings due both postDelayed work and alarms, which fireAlarms compares with
        // System.currentTimeMillis. 1.5 seconds gives about 30 rounds.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            step();
            sleep(50);
            // the time passes on the device's clock too (timers, delayed messages)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        settle();
        return this;
    }

    /** Waits (at most the given seconds) until the screen shows the text. */
    public Phone waitFor(String text, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Re-reads the whole screen each round; fails with the current screen once the time limit
        // has passed.
        while (!screen().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("'" + text + "' did not show; the screen is:\n" + screen());
            }
            step();
            sleep(50);
        }
        settle();
        return this;
    }

    /** A push message reaches the device: the c2dm RECEIVE broadcast with its payload. */
    public Phone push(String message) {
        // The broadcast is limited to the app's own package. settle then lets its receivers run
        // and post what they post.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app().getPackageName());
        intent.putExtra("payload", message);
        app().sendBroadcast(intent);
        settle();
        return this;
    }

    /** Taps the newest notification in the status bar. */
    public Phone tapNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The last notification in the manager's list counts as the newest.
        List<Notification> all = shadowOf(manager).getAllNotifications();
        if (all.isEmpty()) {
            throw new AssertionError("no notification");
        }
        // The content intent goes through send(), so an activity intent joins the stack like any
        // other start.
        send(all.get(all.size() - 1).contentIntent);
        settle();
        return this;
    }

    // ---- reading the screen

    /** The texts on the current screen, the dialog on top and the toasts shown since the last read. */
    public String screen() {
        // The header names the innermost shown child, while the texts come from the top activity's
        // decor view.
        StringBuilder sb = new StringBuilder();
        Activity activity = current();
        if (activity == null) {
            return "(no activity: the app is closed)\n";
        }
        sb.append("== ").append(shown().getClass().getName()).append(" ==\n");
        texts(activity.getWindow().getDecorView(), sb);
        // Every showing dialog with a window is listed, not only the top one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                sb.append("-- dialog --\n");
                texts(dialog.getWindow().getDecorView(), sb);
            }
        }
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            // Toasts are skipped once show() has marked them seen. toasts() below returns all of
            // them regardless.
            if (!seenToasts.contains(toast)) {
                sb.append("-- toast: ").append(toastText(toast)).append('\n');
            }
        }
        return sb.toString();
    }

    /** The texts of the toasts shown so far. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            texts.add(String.valueOf(toastText(toast)));
        }
        return texts;
    }

    /** Draws the activity's window and the dialogs on it. */
    public Bitmap screenshot() {
        // Width and height are clamped to at least 1 because createBitmap rejects zero sizes, for
        // example before the first layout.
        View decor = current().getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                View view = dialog.getWindow().getDecorView();
                // A dialog that was never laid out is measured with the screen size as an upper
                // bound and laid out at its measured size.
                if (view.getWidth() == 0) {
                    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                }
                // Each dialog first dims everything under it with a translucent black layer, then
                // is drawn centred. A 200-wide dialog on a 480-wide screen starts at x = 140.
                canvas.drawColor(0x66000000);
                canvas.save();
                canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }

    /** Prints the screen and writes its screenshot, when printing was asked for. */
    public void show(String step) {
        if (out == null) {
            return;
        }
        out.println();
        out.println(">> " + step);
        out.print(screen());
        // After printing, every toast shown so far counts as seen, so the next screen() leaves
        // them out.
        seenToasts.addAll(shadowOf(app()).getShownToasts());
        if (shotDir != null && current() != null) {
            shotDir.mkdirs();
            // %02d gives 00.png to 99.png; from 100 the names grow to three digits.
            File file = new File(shotDir, String.format("%02d.png", shotNumber++));
            try (OutputStream os = new FileOutputStream(file)) {
                screenshot().compress(Bitmap.CompressFormat.PNG, 100, os);
                out.println("screenshot: " + file.getPath());
            } catch (IOException e) {
                out.println("screenshot failed: " + e);
            }
        }
        // Outgoing intents are printed and then cleared here, so each one is reported once, in the
        // step after it was sent. This happens only when printing is on.
        for (Intent intent : external) {
            out.println("-> to another app: " + intent);
        }
        external.clear();
    }

    // ---- the system's part

    /** Runs the main looper until the app has nothing left to do for a moment. */
    public void settle() {
        // Runs a round every 20 ms, and any round that did work restarts the 400 ms quiet window.
        // The whole wait is capped at 30 s, after which it returns without failing even if the app
        // is still busy.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30_000;
        while (System.currentTimeMillis() < end) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            sleep(20);
        }
    }

    /** One round of the system's work; true when something happened. */
    private boolean step() {
        boolean busy = false;
        // The looper runs first, so the startActivity calls, permission requests and finish calls
        // it produces are handled by the steps below in the same round.
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = true;
        }
        // |= does not short-circuit, so every handler runs each round even after an earlier one
        // reported work.
        busy |= answerPermissions();
        busy |= startRequested();
        busy |= removeFinished();
        busy |= fireAlarms();
        busy |= runServices();
        return busy;
    }

    /** Services of the app that run: started ones until they stop themselves. */
    private final List<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new ArrayList<>();

    /** Runs the app's services that were started (startService) and ends those that stopped themselves. */
    private boolean runServices() {
        boolean any = false;
        Intent intent;
        // Drains the queue of started-service intents. Intents with no component or aimed at
        // another package are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !app().getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            try {
                Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                // Runs create and then onStartCommand with flags 0 and a start id one more than
                // the number of services held, so the first service gets 1.
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError("no service class " + intent.getComponent().getClassName(), e);
            }
            any = true;
        }
        // Walks backwards so that remove(i) does not skip the next service. A service that called
        // stopSelf is destroyed and dropped.
        for (int i = services.size() - 1; i >= 0; i--) {
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
                services.remove(i).destroy();
                any = true;
            }
        }
        return any;
    }

    private boolean answerPermissions() {
        boolean any = false;
        // Loops over a copy of the stack.
        for (Entry entry : new ArrayList<>(stack)) {
            ShadowActivity shadow = shadowOf(entry.activity());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Each activity's latest request is answered once. answered is keyed by object
            // identity, so a new request for the same permissions is still answered.
            if (request != null && !Boolean.TRUE.equals(answered.get(request))) {
                answered.put(request, true);
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and 0 is PERMISSION_GRANTED, matching the grant
                // above.
                int[] results = new int[request.requestedPermissions.length];
                entry.activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                any = true;
            }
        }
        return any;
    }

    /**
     * Permission request objects already answered, compared by identity rather than equals.
     */
    private final java.util.IdentityHashMap<Object, Boolean> answered = new java.util.IdentityHashMap<>();

    private boolean startRequested() {
        boolean any = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            // keeps the plain list in step with the one for results
            shadowOf(app()).getNextStartedActivity();
            // Each recorded start goes through start() with its request code, in the order the app
            // made the calls.
            start(next.intent, next.requestCode);
            any = true;
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        // The starter is the top entry before this start. It receives any result, and it is paused
        // before the new activity is built and stopped after it.
        Entry starter = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Intent target = intent;
        // A chooser is settled as if the user picked its wrapped intent. The routing below sees
        // the inner intent, while results are still delivered under the outer one.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // the user picks the first app offered
            target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(target.getAction())) {
            return; // the permission dialog: answerPermissions() plays the user granting them
        }
        Class<? extends Activity> cls = ownActivity(target);
        // An intent for another app is recorded in external. Only capture, crop and
        // pick/get-content get a played answer; others, such as the browser or dialer, return
        // nothing.
        if (cls == null) {
            external.add(target);
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(target.getAction()) && starter != null) {
                camera(starter, intent, target);
            } else if (CROP.equals(target.getAction()) && starter != null) {
                crop(starter, intent, target);
            } else if ((Intent.ACTION_GET_CONTENT.equals(target.getAction())
                    || Intent.ACTION_PICK.equals(target.getAction())) && starter != null && picture != null) {
                shadowOf(starter.activity()).receiveResult(intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(picture)));
            }
            return;
        }
        // CLEAR_TASK finishes and removes every entry before the new activity is built. starter
        // becomes null, so nothing is paused or stopped afterwards.
        if ((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : stack) {
                entry.activity().finish();
            }
            removeFinished();
            starter = null;
        }
        if (starter != null) {
            starter.controller.pause();
        }
        // setup runs the new activity up to resumed and visible before the starter is stopped,
        // following the device's order of pause, new resume, then stop.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, target);
        stack.add(new Entry(controller, intent, requestCode));
        controller.setup();
        // A starter that has already finished, or was removed, is left to removeFinished rather
        // than stopped.
        if (starter != null && stack.contains(starter) && !starter.activity().isFinishing()) {
            starter.controller.stop();
        }
    }

    /** The camera app: writes the picture to EXTRA_OUTPUT (or hands a thumbnail) and returns OK. */
    private void camera(Entry starter, Intent request, Intent capture) {
        // With no picture set, the capture is cancelled, as when the user backs out of the camera.
        if (picture == null) {
            shadowOf(starter.activity()).receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        try {
            if (output != null) {
                try (InputStream in = new FileInputStream(picture);
                     OutputStream os = "file".equals(output.getScheme())
                             ? new FileOutputStream(output.getPath())
                             : app().getContentResolver().openOutputStream(output)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            } else {
                result.putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
            }
        } catch (IOException e) {
            throw new AssertionError("the camera could not write " + output, e);
        }
        // The result is delivered under the app's original request intent, so the starter's
        // onActivityResult gets its own request code.
        shadowOf(starter.activity()).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The gallery's crop action: the user keeps the whole picture, scaled to outputX x outputY. */
    private static final String CROP = "com.android.camera.action.CROP";

    private void crop(Entry starter, Intent request, Intent crop) {
        // Decodes the data URI and scales the whole picture to outputX by outputY, defaulting to
        // the picture's own size, without keeping its aspect: 1000×800 with outputX and outputY of
        // 200 becomes 200×200. It then writes a JPEG at quality 90 to EXTRA_OUTPUT.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = app().getContentResolver().openInputStream(crop.getData())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            int width = crop.getIntExtra("outputX", picture.getWidth());
            int height = crop.getIntExtra("outputY", picture.getHeight());
            Bitmap cropped = Bitmap.createScaledBitmap(picture, width, height, true);
            try (OutputStream os = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath())
                    : app().getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure, for example a missing data or output URI, becomes
            // RESULT_CANCELED.
            shadowOf(starter.activity()).receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        shadowOf(starter.activity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(output));
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> ownActivity(Intent intent) {
        // An explicit component is used as is. An implicit intent is resolved through the package
        // manager and counts only if it resolves into this app's package. Null means the intent
        // belongs to another app.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null
                    || !app().getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!app().getPackageName().equals(component.getPackageName())) {
            return null;
        }
        try {
            // The class is loaded by name. A component whose class cannot be found fails the test.
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class " + component.getClassName(), e);
        }
    }

    private boolean removeFinished() {
        boolean any = false;
        // Scans from the top down, so removing index i leaves lower indexes valid. Only when the
        // removed entry was on top does the entry below come back: first it gets the result, if a
        // request code of 0 or more was used, then restart and resume. That order puts
        // onActivityResult before onResume.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            try {
                // Tears down the finished activity. A throw from an activity that has already gone
                // is ignored.
                entry.controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // an activity may have torn itself down already
            }
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (entry.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(entry.activity());
                    shadowOf(below.activity()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                below.controller.restart().resume();
            }
            any = true;
        }
        return any;
    }

    /**
     * Fires at most one alarm per round, and only once its trigger time has passed on the wall
     * clock. Peeking first leaves a future alarm scheduled. Because a fired alarm counts as work,
     * settle keeps going and further due alarms fire in the next rounds.
     */
    private boolean fireAlarms() {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(manager);
        ShadowAlarmManager.ScheduledAlarm alarm = shadow.peekNextScheduledAlarm();
        if (alarm == null || alarm.getTriggerAtMs() > System.currentTimeMillis()) {
            return false;
        }
        shadow.getNextScheduledAlarm();
        send(alarm.operation);
        return true;
    }

    private void send(PendingIntent pendingIntent) {
        // Plays a PendingIntent as the system would. Activity intents join the stack with no
        // request code, broadcast intents are sent, and any other kind is started as a service,
        // which runServices then picks up.
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        if (shadowOf(pendingIntent).isActivityIntent()) {
            start(intent, -1);
        } else if (shadowOf(pendingIntent).isBroadcastIntent()) {
            app().sendBroadcast(intent);
        } else {
            app().startService(intent);
        }
    }

    // ---- finding views

    private Dialog topDialog() {
        // The last showing dialog in the shown-dialogs list counts as the top one.
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /** Finds the view; when it is not in sight, scrolls the lists on the screen as a user would. */
    private View find(String target, boolean editable) {
        // Lists are scrolled only when the plain search fails, and lists in the top dialog are
        // tried before the activity's. Each list is selected at each position in turn and re-laid
        // out at its current size so that row gets views, then searched again. The first match
        // wins and the list stays at that position.
        View found = findShown(target, editable);
        if (found != null || current() == null) {
            return found;
        }
        List<AbsListView> lists = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            collectLists(dialog.getWindow().getDecorView(), lists);
        }
        collectLists(current().getWindow().getDecorView(), lists);
        for (AbsListView list : lists) {
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                found = findShown(target, editable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void collectLists(View view, List<AbsListView> lists) {
        // Hidden subtrees are skipped, and a list's own children are not searched for nested
        // lists.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof AbsListView) {
            lists.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /**
     * The top dialog is searched first, so a dialog button wins over a same-named view behind it.
     */
    private View findShown(String target, boolean editable) {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            View found = find(dialog.getWindow().getDecorView(), target, editable);
            if (found != null) {
                return found;
            }
        }
        return current() == null ? null : find(current().getWindow().getDecorView(), target, editable);
    }

    private View find(View view, String target, boolean editable) {
        // Depth-first and parent before children; a view that is not shown never matches, and
        // neither does anything inside it.
        if (!view.isShown()) {
            return null;
        }
        if (matches(view, target, editable)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, editable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the resource entry name first, then, for a TextView, on its exact text or hint,
     * then on the content description. All comparisons are exact and case-sensitive, and with
     * editable set only EditTexts can match.
     */
    private boolean matches(View view, String target, boolean editable) {
        if (editable && !(view instanceof EditText)) {
            return false;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                // A generated id with no resource name makes getResourceEntryName throw, and that
                // view then falls through to the text checks.
                if (target.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return true;
                }
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (target.contentEquals(tv.getText()) || (tv.getHint() != null && target.contentEquals(tv.getHint()))) {
                return true;
            }
        }
        return view.getContentDescription() != null && target.contentEquals(view.getContentDescription());
    }

    /** A tap: a row of a list or grid is an item click, anything else a click on the view. */
    private void click(View view) {
        View child = view;
        for (View parent = parentOf(view); parent != null; child = parent, parent = parentOf(parent)) {
            // The first AdapterView ancestor turns the tap into an item click on the row that
            // holds the view, at that row's position. This is skipped when the view itself is
            // clickable, or when the row is clickable and is not the view. A plain TextView inside
            // a ListView row becomes performItemClick for that row.
            if (parent instanceof AdapterView && !(child.isClickable() && child != view)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                if (position != AdapterView.INVALID_POSITION && !view.isClickable()) {
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        }
        View clickable = view;
        // Otherwise the tap climbs to the nearest clickable ancestor, so a label inside a
        // clickable layout clicks the layout. When nothing up the tree is clickable, the view
        // itself gets performClick.
        while (!clickable.isClickable() && parentOf(clickable) != null) {
            clickable = parentOf(clickable);
        }
        if (!clickable.isClickable()) {
            clickable = view;
        }
        clickable.performClick();
    }

    private static View parentOf(View view) {
        // The decor view's parent is not a View, so climbs stop there with null.
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    /**
     * Writes one line per shown view, prefixed with [entry-name] when the id has a resource name.
     * EditTexts appear as inputs, non-empty TextViews with newlines flattened and a [x] or [ ]
     * mark for compound buttons, ImageViews by content description, and WebViews by page text. A
     * group's own line comes before its children's.
     */
    private void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // An empty field shows its hint instead, and a field with neither text nor hint prints
            // hint "null".
            sb.append(id).append("<input ").append(edit.getText().length() > 0 ? "\"" + edit.getText() + "\"" : "hint \"" + edit.getHint() + "\"").append(">\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            sb.append(id).append(text).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            sb.append(id).append("(image ").append(view.getContentDescription()).append(")\n");
        } else if (view instanceof android.webkit.WebView) {
            sb.append(id).append("(web view) ").append(page((android.webkit.WebView) view)).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** What a web view shows: the text of the HTML it was given, or the address it loads. */
    private static String page(android.webkit.WebView webView) {
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(webView);
        // Data given to loadDataWithBaseURL wins over loadData. When neither was used, the last
        // loaded URL is returned, or "null" if there is none.
        String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : null;
        if (html == null) {
            return String.valueOf(shadow.getLastLoadedUrl());
        }
        // Removes style and script blocks with their contents; the backreference makes each block
        // end at its own closing tag. Html.fromHtml then drops the remaining tags, and whitespace
        // runs collapse to one space.
        html = html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", " ");
        return android.text.Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
    }

    private static CharSequence toastText(Toast toast) {
        // Robolectric's Toast.makeText keeps the text in its shadow; mText is set only for
        // apps targeting API 30 or later
        CharSequence text = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.shadow.api.Shadow.extract(toast), "text");
        // Falls back to the toast's own mText field when the shadow holds no text.
        return text != null ? text : org.robolectric.util.ReflectionHelpers.getField(toast, "mText");
    }

    private static void sleep(long ms) {
        try {
            // An interrupt is recorded on the thread again instead of thrown, so the polling loops
            // carry on and still end by their time limits.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
