/*
 * Extracts one or more zip files on a background thread into a folder named by the app's storage
 * settings, under external storage, and reports one combined result. Subclasses supply the UI
 * hooks: the pre hook runs before the background work, and afterwards the listener is told the
 * result before the post hook runs. Both framework callbacks are final, so subclasses cannot
 * change that order.
 */
package com.ixberia.rgc.android.unzip;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ixberia.rgc.android.synch.PersistentStorageSettings;

import java.io.File;

public abstract class UnzipTask extends AsyncTask<File, Void, Boolean> {

	private static final String LOG_TAG = "UnzipTask";

	public static interface UnzipTaskListener {
		public void unzipped(boolean valid);
	}

	private UnzipTaskListener listener;
	private Context context;
	private boolean deleteZipOnSuccess;

	public UnzipTask(Context context, UnzipTaskListener listener, boolean deleteZip) {
		this.context = context;
		this.listener = listener;
		this.deleteZipOnSuccess = deleteZip;
	}

	protected abstract void onPreExecuteHook();

	protected abstract void onPostExecuteHook(Boolean valid);

	@Override
	protected final void onPreExecute() {
		onPreExecuteHook();
	}

	@Override
	protected Boolean doInBackground(File... zipFiles) {

		File baseUnzipDir = Environment.getExternalStorageDirectory();
		File unzipDir = new File(baseUnzipDir, PersistentStorageSettings.getInstance().getAppDirName());

		// If one archive fails, the result becomes false but the loop goes on with the remaining
		// files. If no files are passed, the result stays true.
		Boolean valid = true;
		for (File zipFile : zipFiles) {
			try {
				Unzipper.unzip(zipFile, unzipDir, deleteZipOnSuccess);
			} catch (Exception e) {
				Log.e(LOG_TAG, "", e);
				valid = false;
			}
		}

		return valid;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.unzipped(result);
		}
		onPostExecuteHook(result);
	}

	public Context getContext() {
		return this.context;
	}

}
