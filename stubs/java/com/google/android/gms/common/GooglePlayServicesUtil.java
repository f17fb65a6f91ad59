/*
 * Stand-in for Google Play services' availability check, GooglePlayServicesUtil
 * (com.google.android.gms.common), which no registry here serves. This is a stand-in: only the
 * availability check.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The Play services this app uses (push registration through GoogleCloudMessaging) are
     * stand-ins compiled into the app, so they are there on every device: answers
     * {@link ConnectionResult#SUCCESS}.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
