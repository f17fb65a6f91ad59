/*
 * Drives the idea box on a simulated phone with stub servers. setUp stores user id 1001, gives the
 * application an IDEA action labelled "Ideenbox" and launches AddBTSActivity inside ActivityStack,
 * so each test starts on that screen. Tests fill the form through idea, publish, and then poll
 * with uploaded until the stub server holds the expected number of uploads and an upload
 * notification is posted; after that they check the recorded form fields and files. Two tests
 * drive TakePictureActivity directly, for the camera permission path and for the recreation and
 * rotation paths.
 */
package com.ixberia.rgc.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.AddBTSAction;
import com.ixberia.rgc.android.model.CommentScreen;
import com.ixberia.stubs.servers.RgcWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** The idea box, opened inside a tab as the add-idea action opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddBTSActivityTest {

    /**
     * Built fresh in setUp for every test and closed in tearDown, so no server or notification
     * state carries over between tests.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        // The camera on this phone hands back this picture, so the later pixel check compares
        // against the same file.
        phone = new Phone().withServers().withPicture(new File("stubs/content/res/aktion_motiv.jpg"));
        // This user id comes back as client=1001 in every uploaded form.
        phone.app().getSharedPreferences("IOM", 0).edit().putInt("userid", 1001).commit();
        AddBTSAction action = new AddBTSAction();
        action.setLabel("Ideenbox");
        action.setType(AddBTSAction.ActionType.IDEA);
        ((RGCApplication) phone.app()).setNextActivityData(action);
        // The action is stored before the launch, so the screen opened here is configured by it,
        // as the "[navbarTitle] Ideenbox" check in the first test shows.
        phone.launch(new Intent(phone.app(), ActivityStack.class).putExtra(ActivityStack.KEY_CLASS, AddBTSActivity.class));
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /** Waits for the given number of uploads and answers the text of the newest notification. */
    private String uploaded(int count) {
        // Polls up to sixty times with half-second waits. Both conditions must hold in the same
        // pass: the count could match before the notification is posted. The newest notification
        // is taken to be the last one in the list.
        NotificationManager manager = (NotificationManager) phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 60; i++) {
            List<Notification> all = shadowOf(manager).getAllNotifications();
            if (phone.servers().getUploads().size() == count && !all.isEmpty()
                    && shadowOf(all.get(all.size() - 1)).getContentTitle().toString().startsWith("Hochladen")) {
                return shadowOf(all.get(all.size() - 1)).getContentText().toString();
            }
            phone.waitSeconds(0.5);
        }
        // Reached after all sixty tries; the message lists the uploads the server did record.
        throw new AssertionError("no end of upload " + count + ": " + phone.servers().getUploads());
    }

    /**
     * Types the title and the description, then publishes, in one step; every idea after the
     * empty-field check goes through here.
     */
    private void idea(String title, String text) {
        phone.type("editTitle", title).type("editDescription", text).tap("publishNow");
    }

    @Test
    public void sendsAnIdeaWithItsPictureAndAsksForTitleAndText() {
        assertTrue(phone.screen(), phone.screen().contains("[navbarTitle] Ideenbox"));
        // Publishing with both fields empty sends nothing and gives each field its own error text,
        // checked below.
        phone.tap("publishNow");
        View screen = phone.shown().getWindow().getDecorView();
        assertEquals("Bitte geben Sie einen Titel ein.", ((TextView) screen.findViewById(com.ixberia.rgc.android.R.id.editTitle)).getError().toString());
        assertEquals("Bitte geben Sie eine Beschreibung ein.", ((TextView) screen.findViewById(com.ixberia.rgc.android.R.id.editDescription)).getError().toString());

        // Taking the photo leads back to the idea box with its banner view visible.
        phone.tap("addPhoto");
        assertEquals("AddBTSActivity", phone.shown().getClass().getSimpleName());
        assertEquals(View.VISIBLE, phone.shown().findViewById(com.ixberia.rgc.android.R.id.banner).getVisibility());
        idea("Pausenraum", "Ein Kaffeeautomat für die Teilnehmer.");
        assertEquals("Ihre Idee wurde hochgeladen.", uploaded(1));
        RgcWebService.Upload upload = phone.servers().getUploads().get(0);
        // The form holds the client id from setUp, ctx=idea from the action type and the typed
        // title and text; the order printed by the map's toString is part of the assertion.
        assertEquals("{client=1001, ctx=idea, title=Pausenraum, txt=Ein Kaffeeautomat für die Teilnehmer.}", upload.fields().toString());
        assertEquals(1, upload.files().size());
        byte[] jpeg = upload.files().get(0).data();
        // The single file's name starts with clUpload, and its first two bytes are 0xFF 0xD8, the
        // JPEG start-of-image marker.
        assertTrue(upload.files().get(0).fileName().startsWith("clUpload") && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // the photo taken, cropped to the upload's width: its middle has the photo's colour
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Pixel (320, 180) of the source picture is compared with the centre of the sent image, so
        // cropping and scaling must keep the source's middle in the upload's middle.
        assertEquals(BitmapFactory.decodeFile("stubs/content/res/aktion_motiv.jpg").getPixel(320, 180), sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
        // The title field shows its hint again, so the form was emptied after the upload.
        assertTrue(phone.screen(), phone.screen().contains("[editTitle] <input hint"));

        // the next idea goes without the picture of the last one
        idea("Parkplätze", "Mehr Stellplätze am Standort.");
        assertEquals("Ihre Idee wurde hochgeladen.", uploaded(2));
        assertEquals("Parkplätze", phone.servers().getUploads().get(1).fields().get("title"));
        // The second upload has no file: the picture is dropped once it has been sent.
        assertTrue(phone.servers().getUploads().get(1).files().isEmpty());
    }

    @Test
    public void anInterruptedCameraPermissionRequestAsksAgain() {
        // Without a granted camera permission the activity requests it during setup; the test
        // reads that request's code.
        TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
        // Empty permission and result arrays for that request code make an interrupted request;
        // the activity must answer with a showing dialog.
        camera.onRequestPermissionsResult(shadowOf(camera).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoReachesTheCropAfterARecreationAndTurnedByTheUser() throws Exception {
        // Granting the permission first lets setup go straight on to the camera.
        shadowOf(phone.app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<TakePictureActivity> camera = Robolectric.buildActivity(TakePictureActivity.class).setup();
        // getImageUri names the file the camera app writes. Copying the stub picture there plays
        // the camera app's part.
        Uri photo = camera.get().getImageUri();
        Files.copy(Paths.get("stubs/content/res/aktion_motiv.jpg"), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
        // the screen turned while the camera app was open: the recreated activity gets the photo
        camera.recreate();
        // Drains every activity started before the result, so the next one read after
        // onActivityResult is the crop started for this photo.
        while (shadowOf(camera.get()).getNextStartedActivityForResult() != null) {
            // the activities started before the photo came back
        }
        // The result goes to the recreated instance, which must still know the photo's URI.
        camera.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is requested with the same URI the camera was given.
        assertEquals(photo, crop.getData());

        // turned by the user, the photo goes to the crop turned
        camera.get().onClickRotate(null);
        // Rotate and then crop: the file passed to the crop now holds the turned image.
        camera.get().onClickCrop(null);
        crop = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        Bitmap turned = BitmapFactory.decodeFile(crop.getData().getPath());
        // The crop intent's aspectX and aspectY extras equal the turned image's width and height,
        // so the aspect ratio follows the rotation.
        assertEquals(crop.getIntExtra("aspectX", 0), turned.getWidth());
        assertEquals(crop.getIntExtra("aspectY", 0), turned.getHeight());
    }

    @Test
    public void anIdeaAfterACommentIsReportedAsIdea() {
        CommentScreen comment = new CommentScreen();
        comment.setIdOfCommentedArticle("4711");
        ((ActionScreenActivity) phone.shown()).doAction(comment);
        phone.settle();
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Guter Artikel");
        phone.tap("Senden");
        assertEquals("Ihr Kommentar wurde hochgeladen.", uploaded(1));
        // cs carries the commented article's id, and the form has no ctx field.
        assertEquals("{client=1001, cs=4711, txt=Guter Artikel}", phone.servers().getUploads().get(0).fields().toString());

        idea("Schulungsraum", "Neue Beamer.");
        // The idea sent after the comment still gets the idea message.
        assertEquals("Ihre Idee wurde hochgeladen.", uploaded(2));
    }

    @Test
    public void anUploadTheServerRejectsIsReportedAsFailed() {
        // the server answers the upload with 404 Not Found
        RGCApplication.WEBSERVICE_URL = RGCApplication.WEBSERVICE_URL.replace("/rgc/ws/", "/rgc/alt/");
        // The static base URL is changed before publishing, so this upload goes to the path the
        // server rejects.
        idea("Pausenraum", "Neue Stühle.");
        // The rejected upload is not recorded, so the wait is for zero uploads together with the
        // failure notification.
        assertEquals("Ihre Idee konnte nicht hochgeladen werden.", uploaded(0));
    }

    /**
     * Depth-first search in child order. The loop condition checks for ViewGroup, so a leaf view
     * ends at once. Returns null when no EditText exists at or below view.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
