package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixberia.rgc.android.RGCApplication;

/**
 * Hilfsmethoden rund um System, Geräte und App-Einstellungen.
 */
public final class SystemHelper {

    private static final String LOG_TAG = "SystemHelper";

    private SystemHelper() {
    }

    /**
     * Starts the given activity class as the root of a new task; the current task is cleared.
     */
    public static void restart(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs the task on the thread pool executor, so tasks run in parallel.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * @return true, if there is a connected network
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Requests a sync ("syncnow") and restarts the app at STARTUP_CLASS, whose startup runs it.
     */
    public static void syncNow(Context context) {
        getSharedPreferences(context).edit().putBoolean("syncnow", true).commit();
        restart(context, RGCApplication.STARTUP_CLASS);
    }

    /**
     * @return the screen size in pixels: first the width, second the height
     */
    public static Pair<Integer, Integer> getScreenDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @return true, if Google Play services are available on the device (needed for push)
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(LOG_TAG, "Google Play services not available: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * @return the versionCode of the app
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package always exists
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return the app's preferences (RGCApplication.PREFERENCES)
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
    }
}
