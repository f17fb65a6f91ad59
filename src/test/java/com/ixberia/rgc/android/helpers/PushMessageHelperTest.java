/*
 * Checks that a push message stored by C2DMMessageReceiver is shown by PushMessageHelper in an
 * alert dialog. Confirming the dialog must clear the text stored under C2D_MESSAGE in the app
 * preferences, after which a later check shows no dialog.
 */
package com.ixberia.rgc.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.receiver.C2DMMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHelperTest {

    @Test
    public void showsTheStoredPushMessageUntilItIsConfirmed() {
        // setup() takes the activity through create, start and resume, so it can show a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the framework's push receiver stores the message
        new C2DMMessageReceiver().onReceive(activity, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("payload", "Neue Schulung am Montag"));

        PushMessageHelper.checkAndShowMessage(activity);
        // ShadowDialog keeps the most recently created dialog, and the cast fails unless the
        // helper shows a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Neue Schulung am Montag", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued, so the dismissal is visible
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(activity.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE).getString("C2D_MESSAGE", null));

        // confirmed: not shown again
        PushMessageHelper.checkAndShowMessage(activity);
        // The latest dialog is still the confirmed one, so the second check created no dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
