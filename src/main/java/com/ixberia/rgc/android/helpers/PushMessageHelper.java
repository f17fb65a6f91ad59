package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

public class PushMessageHelper {
	
	private PushMessageHelper() {}
	
	/**
	 * Check if there is a push message in the internal shared preferences and display it as an alert dialog.
	 * @param context who shall show the message
	 */
	public static void checkAndShowMessage(Context context) {
		// The listener is an anonymous class, so it can only capture a final local.
		final SharedPreferences shPref = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE); // needed for automatic message delete
		String message = shPref.getString("C2D_MESSAGE", null);
		if (message != null) {
			Log.i("Message", ""+message);
			if (message != null && message.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DefaultTheme_Dialog);
				builder.setTitle(R.string.newMessageReceived);
				builder.setMessage(message).setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										shPref.edit().remove("C2D_MESSAGE")
												 .commit();
									}
								});
				builder.create().show();
			}
		}
	}
}
