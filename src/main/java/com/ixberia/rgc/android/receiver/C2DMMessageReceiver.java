/*
 * Handles incoming push broadcasts. A message is read from the payload extra, or the message extra
 * when payload is absent, and an empty or missing message is dropped. A usable message is saved in
 * shared preferences and shown as a notification that opens the startup activity. The notification
 * icon and colour come from application settings when these are set, with bundled resources as
 * fallbacks.
 */
package com.ixberia.rgc.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

public class C2DMMessageReceiver extends BroadcastReceiver {
    public static final String TYPE = "Type";
    public static final String C2D_MESSAGE = "C2D_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("RGC C2DM", "Message Receiver called");
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            Log.i("RGC C2DM", "Received message");
            String message = intent.getStringExtra("payload");
            if (message == null)
                message = intent.getStringExtra("message");
            Log.i("RGC C2DM", "dmControl: payload = " + message);
            // Both a null and an empty message stop processing here, so no notification is shown
            // and nothing is stored.
            if (message==null || message.isEmpty())
                return;
            createNotification(context, message);
        }
    }

    public void createNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, RGCApplication.STARTUP_CLASS);
        // The configured colour resource is used when set; otherwise the tab bar background colour
        // is used. The same colour also tints the notification light.
        int color = ResourcesCompat.getColor(context.getResources(), (RGCApplication.NOTIFICATION_COLOR != null) ? RGCApplication.NOTIFICATION_COLOR : R.color.TABBAR_BACKGROUND_COLOR, context.getTheme());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        //store the message in preferences
        SharedPreferences prefs = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        // The latest message overwrites any earlier one under this key. apply writes to disk
        // asynchronously.
        prefs.edit().putString(C2D_MESSAGE, message).apply();

        int iconId = RGCApplication.NOTIFICATION_ICON_RID == null ? R.drawable.icon : RGCApplication.NOTIFICATION_ICON_RID;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(context.getText(R.string.message))
                .setContentText(context.getText(R.string.newMessageReceived))
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setColor(color);

        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_SOUND;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaults);
        // The light is on for 1000 ms and off for 2000 ms.
        builder.setLights(color, 1000, 2000);

        // The fixed id 1 means a new message replaces the notification still showing from the
        // previous one.
        manager.notify(1, builder.build());
    }
}
