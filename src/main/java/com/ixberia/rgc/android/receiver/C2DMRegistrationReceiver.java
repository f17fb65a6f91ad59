/*
 * Reacts to push registration broadcasts. When a registration id arrives, the device IMEI is read
 * and logged, and a PushRegistrar is built for the sign-up web service, or the general service URL
 * when no sign-up URL is set. A background task then saves the id in shared preferences and sends
 * it with the stored user id. The receiver keeps the context and id in fields so that the task can
 * read them after onReceive returns.
 */
package com.ixberia.rgc.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.synch.PushRegistrar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class C2DMRegistrationReceiver extends BroadcastReceiver {

    private Context context;
    private String pushRegistrationId;
    private String imei;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is kept for the background task, which runs after this method returns.
        this.context = context;
        String action = intent.getAction();
        Log.i("RGC C2DM", "Registration Receiver called");
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            Log.i("RGC C2DM", "Received registration ID");
            pushRegistrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            Log.e("RGC C2DM", "dmControl: registrationId = "
                    + pushRegistrationId + ", error = " + error);
            // An error or an unregistration brings no id: the stored id stays and nothing is sent.
            if (pushRegistrationId == null) {
                return;
            }

            // Read the device IMEI
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The IMEI is kept in a field and logged, and nothing else here reads it.
            imei = telephonyManager.getDeviceId();
            Log.i("RGC PHONESTATE", "Imei: " + imei);

            PushRegistrar pushRegistrar = null;
            try {
                // A dedicated sign-up URL takes priority over the general web service URL.
                URL url = new URL((RGCApplication.WEBSERVICE_SIGNUP_URL != null) ?
                        RGCApplication.WEBSERVICE_SIGNUP_URL
                        : RGCApplication.WEBSERVICE_URL);
                pushRegistrar = new PushRegistrar(url,
                        RGCApplication.WEBSERVICE_USERNAME,
                        RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.DEFAULT_LANGUAGE);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The task receives the registrar as its single argument, which it reads as params[0].
            new PushRegisterTask().execute(pushRegistrar);
        }
    }

    /**
     * Runs off the main thread, because it writes preferences synchronously and makes a network
     * request.
     */
    private class PushRegisterTask extends AsyncTask<PushRegistrar, Integer, Integer> {

        @Override
        protected Integer doInBackground(PushRegistrar... params) {
            SharedPreferences settings = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("pushregid", pushRegistrationId);
            // commit writes synchronously, so the id is saved before the request is sent, even if
            // the request then fails.
            editor.commit();

            // When no user id has been stored, 0 is sent.
            int userId = settings.getInt("userid", 0);
            try {
                // Network and response parsing errors are only printed. The id stays saved, and no
                // retry is made here.
                params[0].sendPushRegistrationReq(userId, pushRegistrationId);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }

            // The result is not used, because no onPostExecute is defined.
            return null;
        }
    }
}
