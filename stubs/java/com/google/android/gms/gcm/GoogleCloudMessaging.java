/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm), which no
 * registry here serves. This is a stand-in: only the members the app calls (getInstance, register,
 * unregister). Registration tokens are made on the device and no Google server is involved.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    // The stand-in keeps its registration in its own preferences file, as the real service keeps
    // it on its side: the same token comes back until unregister is called.
    private static final String PREFS = "gcm_standin";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Registers the app for messages of the given sender and returns its registration token. A
     * new token (32 random bytes, URL-safe Base64) is made on the first call for a sender.
     *
     * @throws IOException when no sender id is given
     */
    public synchronized String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("No sender id given");
        }
        String token = prefs.getString(KEY_TOKEN, null);
        if (token != null && senderId.equals(prefs.getString(KEY_SENDER, null))) {
            return token;
        }
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        prefs.edit().putString(KEY_SENDER, senderId).putString(KEY_TOKEN, token).commit();
        return token;
    }

    /**
     * Drops the registration; the next register call makes a new token.
     */
    public synchronized void unregister() throws IOException {
        prefs.edit().remove(KEY_SENDER).remove(KEY_TOKEN).commit();
    }
}
