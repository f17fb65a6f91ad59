/*
 * Registers and unregisters the device for push messages, keeping the registration ID and the app
 * version it was obtained under in shared preferences. register4Push and unregisterFromPush check
 * Play Services and the stored ID, then run the registration or unregistration request on the
 * calling thread or on a new thread. A registration is stored only after the backend accepts it
 * with HTTP 200. Because getRegistrationId treats an ID saved under another app version as absent,
 * an app update leads to registering again.
 */
package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.synch.PushRegistrar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class GCMHelper {
	private static final String LOG_TAG = "GCMHelper";

	private static final String PREF_PUSHREG_ID = "pushregid";
	private static final String PREF_APP_VERSION = "pref_app_version";

	private GCMHelper() {
	}



	/**
	 * Returns true whenever Play Services are available, even when the device was already
	 * registered or the request is still running in the background; false only when Play Services
	 * are missing.
	 */
	public static boolean register4Push( final int userId, final Context context, boolean async ) {
		Log.i(LOG_TAG, "Register4Push");
		// Check device for Play Services APK.
		if (SystemHelper.checkPlayServices(context)) {
			String gcmRegistrationId = getRegistrationId(context.getApplicationContext());
			// Registration is sent only when no usable ID is stored, which includes an ID saved
			// under an older app version.
			if (gcmRegistrationId == null || gcmRegistrationId.isEmpty()) {
				if (async) {
					new Thread() {
						@Override public void run() {
							sendPushRegistrationRequest(userId, context);
						}
					}.start();
				}
				else
					sendPushRegistrationRequest(userId, context);
			}
		}
		else {
			Log.i(LOG_TAG, "No valid Google Play Services APK found.");
			return false;
		}

		return true;
	}

	/**
	 * True means an unregistration request was started because a stored ID existed; it does not
	 * report whether the request later succeeded.
	 */
	public static boolean unregisterFromPush( final Context context, boolean async ) {
		boolean success = false;
		if (SystemHelper.checkPlayServices(context)) {
			String gcmRegistrationId = getRegistrationId(context.getApplicationContext());
			if (gcmRegistrationId != null && !gcmRegistrationId.isEmpty()) {
				success = true;
				if (async) {
					new Thread() {
						@Override public void run() {
							sendPushUnRegistrationRequest(context);
						}
					}.start();
				}
				else
					sendPushUnRegistrationRequest(context);
			}
		}
		return success;
	}

	private static boolean storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = SystemHelper.getSharedPreferences(context);
		int appVersion = SystemHelper.getAppVersion(context);
		Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_PUSHREG_ID, regId);
		// The app version is stored alongside the ID so getRegistrationId can invalidate it after
		// an update.
		editor.putInt(PREF_APP_VERSION, appVersion);
		return editor.commit();
	}

	public static boolean makeRegistrationIdTransient(Context context) {
		final SharedPreferences prefs = SystemHelper.getSharedPreferences(context);
		// Only the ID key is removed and the stored version stays, so the next register4Push call
		// registers again.
		return prefs.edit().remove(PREF_PUSHREG_ID).commit();
	}

	private static void sendPushUnRegistrationRequest(Context context) {
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			gcm.unregister();
			context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE)
					.edit().remove(PREF_PUSHREG_ID).commit();
		} catch (Exception ex) {
			Log.e(LOG_TAG, "PushRegistration failed", ex);
		}
	}

	private static void sendPushRegistrationRequest(final int userId, final Context context) {
		// Issue a GCM registration request for the given user.
		try
	   {
		  Log.i(LOG_TAG, "Sending Push registration for user: " + userId);
		  

			// Non-positive user IDs are rejected without contacting the messaging service.
			if (userId > 0)
			{
				// Retrieve the registration ID
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				String regId = gcm.register(RGCApplication.PUSH_SENDER_AUTHENTICATION);
				Log.i(LOG_TAG, "Device registered, registration ID=" + regId);

				// Send it to RGC for association with this user..
				if (sendRegistrationIdToBackend(userId, regId)) {
					// Persist the regID - no need to register again.
					storeRegistrationId(context, regId);
				}
			}
			else {
				Log.e(LOG_TAG, "UserId needed for PushRegistration.");
			}

		} catch (Exception ex) {
			Log.e(LOG_TAG, "PushRegistration failed", ex);
		}
	}
	
	/**
	 * Sends the registration ID to the RGC Web Service.
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	private static boolean sendRegistrationIdToBackend(int userId, final String regId)
			throws IOException, ParserConfigurationException, SAXException {
		// The signup URL is used when set; otherwise requests fall back to the general web service
		// URL.
		PushRegistrar pushRegistrar = new PushRegistrar(
				new URL(
						RGCApplication.WEBSERVICE_SIGNUP_URL != null ?
								RGCApplication.WEBSERVICE_SIGNUP_URL : RGCApplication.WEBSERVICE_URL
				),
				RGCApplication.WEBSERVICE_USERNAME,
				RGCApplication.WEBSERVICE_PASSWORD,
				RGCApplication.DEFAULT_LANGUAGE
		);

		int responseCode = pushRegistrar.sendPushRegistrationReq(userId, regId);

		Log.i(LOG_TAG, "sendRegistrationIdToBackend: " + responseCode);

		return responseCode == HttpURLConnection.HTTP_OK;
	}
	   
	   /**
	    * Gets whatever registration ID is available from preferences.
	    * If none is available, returns the empty string.
	    */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = SystemHelper.getSharedPreferences(context);
		String registrationId = prefs.getString(PREF_PUSHREG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(LOG_TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PREF_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = SystemHelper.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(LOG_TAG, "App version changed.");
			return "";
		}
		// Never returns null; an absent or outdated ID comes back as the empty string.
		return registrationId;
	}
}
