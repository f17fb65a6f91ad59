/*
 * Shows a fixed, indeterminate progress dialog while the base task extracts archives. The dialog
 * opens before the background work starts and closes after the listener has been given the result.
 */
package com.ixberia.rgc.android.unzip;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixberia.rgc.android.R;

public class ProgressDialogUnzipTask extends UnzipTask {
	
	private ProgressDialog dialog;
	
	public ProgressDialogUnzipTask(Context context, UnzipTaskListener listener, boolean deleteZip) {
		super(context, listener, deleteZip);
	}

	@Override
	protected void onPreExecuteHook() {
		dialog = new ProgressDialog(getContext(), R.style.DefaultTheme_Dialog);
		dialog.setMessage(getContext().getText(R.string.extracting_data));
		dialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it before extraction finishes.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void onPostExecuteHook(Boolean result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
