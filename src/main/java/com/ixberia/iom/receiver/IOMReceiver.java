/*
 * Shows each received push message as a system notification; tapping it opens
 * RGCApplication.STARTUP_CLASS with the message in the "payload" extra. The notification is built
 * with NotificationCompat. It uses the configured notification icon when one is set, the app's
 * colors, default sound and vibration, and blinking lights.
 */
package com.ixberia.iom.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixberia.iom.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.receiver.C2DMMessageReceiver;

/**
 * Receiver für Push-Nachrichten, der zu jeder Nachricht eine Benachrichtigung anzeigt.
 */
public class IOMReceiver extends C2DMMessageReceiver {

    @Override
    public void createNotification(Context context, String message) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(context, RGCApplication.STARTUP_CLASS);
        notifyIntent.putExtra("payload", message);

        // FLAG_CANCEL_CURRENT with the fixed request code 0 drops the previous pending intent, so
        // a tap delivers the latest message and not an older payload.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // A null NOTIFICATION_ICON_RID means no icon was configured, so the app's own icon
        // resource is used.
        int appIcon = RGCApplication.NOTIFICATION_ICON_RID == null ? R.drawable.icon : RGCApplication.NOTIFICATION_ICON_RID;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(appIcon)
                .setContentTitle(context.getText(R.string.message))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.TABBAR_BACKGROUND_COLOR));

        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // The lights are on for 1000 ms and off for 2000 ms, in the navbar fill color.
        builder.setLights(context.getResources().getColor(R.color.NAVBAR_FILL_COLOR), 1000, 2000);


        // Because the ID is fixed at 1, a new message replaces the notification already shown
        // instead of adding a second one.
        notificationManager.notify(1, builder.build());
    }
}
