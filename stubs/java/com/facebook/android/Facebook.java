/*
 * Stand-in for the old Facebook Android SDK's Facebook class (com.facebook.android), which no
 * registry here serves. This is a stand-in: only the members the app calls. There is no Facebook
 * service on this host, so it behaves as the SDK does for a user whose sign-in dialog can't reach
 * Facebook: authorize reports a DialogError, and requests, which have no session, fail with an
 * IOException.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    private static final String DIALOG_URL = "https://m.facebook.com/dialog/oauth";
    private static final String GRAPH_URL = "https://graph.facebook.com/";

    /**
     * Receives the outcome of authorize.
     */
    public interface DialogListener {
        /** Signed in; values holds what the dialog answered. */
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorize(activity, permissions, -1, listener);
    }

    /**
     * Asks the user to sign in and grant the permissions. The sign-in dialog can't reach Facebook
     * here, so the listener gets onError.
     *
     * @param activityCode request code for single sign-on through the Facebook app; -1 for the
     *                     dialog only
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        listener.onError(new DialogError("Facebook sign-in (" + DIALOG_URL + ", app id " + appId
                + ") can't be reached from this device"));
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * Sends a Graph API request and returns the answer. Without a signed-in session there is no
     * access token to send, and the Graph API can't be reached from here: throws IOException.
     */
    public String request(String graphPath, Bundle params, String httpMethod)
            throws MalformedURLException, IOException {
        throw new IOException("Facebook Graph API can't be reached: " + httpMethod + " " + GRAPH_URL
                + (graphPath != null ? graphPath : ""));
    }
}
