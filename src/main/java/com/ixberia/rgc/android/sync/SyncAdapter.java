/*
 * Runs one background sync: builds a Synchronizer for the web service URL, credentials and content
 * IDs, and synchronizes for the stored user ID. It then records the outcome in shared preferences
 * and in the SyncResult stats. I/O and XML parsing failures are only counted in the stats, and no
 * preference is written in that case.
 */
package com.ixberia.rgc.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.synch.Synchronizer;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Define a sync adapter for the app.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	// Content resolver, for performing database operations.
	ContentResolver mContentResolver;

	/**
	 * Instantiate SyncAdapter.
	 * 
	 * @param context
	 *            The Context this is associated with.
	 * @param autoInitialize
	 *            If true, SyncAdapter automatically synchronizes any Provider
	 *            associated with the incoming Account.
	 */
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
	}

	/**
	 * Method to synchronize data
	 * 
	 * @see android.content.AbstractThreadedSyncAdapter#onPerformSync(android.accounts.Account,
	 *      android.os.Bundle, java.lang.String,
	 *      android.content.ContentProviderClient, android.content.SyncResult)
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		Log.i(this.getClass().getSimpleName(), "onPerformSync");
		try {
			// new URL can throw MalformedURLException, which is an IOException, so a bad service
			// URL is counted under numIoExceptions below.
			final Synchronizer sync = new Synchronizer(getContext()
					.getApplicationContext(), null, new URL(
					RGCApplication.WEBSERVICE_URL),
					RGCApplication.WEBSERVICE_USERNAME,
					RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.appContentIDs);

			SharedPreferences settings = getContext()
					.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Falls back to 0 when no "userid" has been stored, and that value is passed to
			// synchronize unchanged.
			int userId = settings.getInt("userid", 0);
			sync.synchronize(userId);
			// These lines run only after synchronize returns without an exception, so a failed run
			// leaves "syncnow" and "lastSync" at their previous values.
			editor.putBoolean("syncnow", false);
			editor.putLong("lastSync", System.currentTimeMillis());
			editor.commit();
			syncResult.stats.numUpdates++;
			return;

		} catch (final IOException e) {
			syncResult.stats.numIoExceptions++;
			return;
		} catch (final ParserConfigurationException e) {
			// ParserConfigurationException and SAXException are both counted as parse exceptions;
			// any other exception type is not caught here.
			syncResult.stats.numParseExceptions++;
			return;
		} catch (final SAXException e) {
			syncResult.stats.numParseExceptions++;
			return;
		}
	}

}
