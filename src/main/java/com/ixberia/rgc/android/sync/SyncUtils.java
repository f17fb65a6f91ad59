package com.ixberia.rgc.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixberia.rgc.android.R;

public class SyncUtils {

	private static final String LOG_TAG = "SyncUtils";
	private static final String PREF_SETUP_COMPLETE = "setup_complete";

	public static void createSyncAccount(Context context) {
		// The resource holds minutes, and addPeriodicSync expects seconds, e.g. 60 minutes becomes
		// 3600.
		int intervall =  context.getResources().getInteger(R.integer.sync_intervall_minutes)*60;
		createSyncAccount(context, intervall);
	}
	
	// Create a new account for the sync adapter, if missing, and set the periodic sync
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void createSyncAccount(Context context, long syncIntervall) {
		PreferenceManager.getDefaultSharedPreferences(context);
		String accountType = context.getString(R.string.account_type);
		// Get an instance of the Android account manager
		AccountManager accountManager = (AccountManager) context
				.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType(accountType);

		String authority = context.getString(R.string.content_authority);

		// If the account exists, it's single
		Account account;
		if (accounts.length > 0) {
			// Only the first account of this type is used. Any further ones are ignored.
			account = accounts[0];
		} else {
			account = null;
		}

		// add account, if it does not exist
		if (account == null) {
			String accountName = context.getString(R.string.account_name);
			account = GenericAccountService.GetAccount(accountName, accountType);
			// Syncable and automatic sync are set only when the account is created here. An
			// existing account keeps its settings.
			accountManager.addAccountExplicitly(account, null, null);
			// Set sync settings
			ContentResolver.setIsSyncable(account, authority, 1);
			ContentResolver.setSyncAutomatically(account, authority, true);
		}

		// Runs on every call. For the same account, authority and extras, this replaces the
		// existing period rather than adding a second schedule.
		ContentResolver.addPeriodicSync(account, authority, new Bundle(),
				syncIntervall);
		Log.i(LOG_TAG, "Sync interval: " + syncIntervall);
	}
}
