package com.ixberia.rgc.android.components;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

public class BadgeWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget gets the same layout with a click handler that opens STARTUP_CLASS.
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this
        // provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Create an Intent to launch the startup activity
            Intent intent = new Intent(context, RGCApplication.STARTUP_CLASS);
            // The same intent with request code 0 makes all widgets share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // Get the layout for the App Widget and attach an on-click
            // listener
            // to the icon
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.badge_initial_layout);
            // Only the view with id "icon" reacts to clicks.
            views.setOnClickPendingIntent(R.id.icon, pendingIntent);

            // Tell the AppWidgetManager to perform an update on the current
            // app
            // widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
