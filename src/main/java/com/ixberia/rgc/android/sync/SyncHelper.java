/*
 * Adds a fixed account name and type to the system account manager, with no password and no
 * extras, and returns that account.
 */
package com.ixberia.rgc.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class SyncHelper {

	public static final String ACCOUNT = "dummyaccount";
	public static final String ACCOUNT_TYPE = "com.ixberia.rgc.ixberia";
	public static final String AUTHORITY = "com.example.android.datasync.provider";

	private SyncHelper() {

	}

	public static Account CreateSyncAccount(Context context) {
	    // Create account, if it's missing.
	    Account account = new Account(ACCOUNT, ACCOUNT_TYPE);
	    AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
	    // The boolean result is ignored, so the same Account object is returned whether it was
	    // newly added or already existed.
	    accountManager.addAccountExplicitly(account, null, null);
	    return account;
	}
}
