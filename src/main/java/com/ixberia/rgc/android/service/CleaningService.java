package com.ixberia.rgc.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.ixberia.rgc.android.synch.PersistentStorageSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * This service cleans the application's data folder using a given content map.
 * Files not included in the content map will be deleted.
 * 
 */
public class CleaningService extends IntentService {

	private static final String LOG_TAG = "CleanerService";

	/** Key for the {@link Intent} containing the content map */
	public static final String INTENT_KEY_CONTENT_MAP = "INTENT_KEY_CONTENT_MAP";

	public CleaningService() {
		// Names the worker thread after this class.
		super(CleaningService.class.getSimpleName());
	}

	/**
	 * Deletes all files, which names are not in the given set
	 * 
	 */
	private void cleanFolder(File folder, Set<String> keptNames) {
		// Recurses into subfolders but matches by bare file name only, so a kept name survives in
		// every folder. Directories themselves are never deleted, only the files in them.
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				cleanFolder(file, keptNames);
			} else {
				String filename = file.getName();
				if (!keptNames.contains(filename)) {
					try {
						file.delete();
						Log.i(LOG_TAG, "Deleting file: " + filename);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Failed to delete file: " + filename, e);
					}
				}
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(LOG_TAG, "CleaningService started");
		try {
			ArrayList<String> contentMap = intent
					.getStringArrayListExtra(INTENT_KEY_CONTENT_MAP);

			// Without the content map extra nothing is deleted.
			if (contentMap != null) {
				String appDirName = PersistentStorageSettings.getInstance()
						.getAppDirName();
				File externalStorage = Environment
						.getExternalStorageDirectory();
				File folder = new File(externalStorage, appDirName);
				if (folder.isDirectory()) {
					Set<String> keptNames = new TreeSet<String>();
					// These three names are always kept, whatever the content map holds.
					keptNames.add("srMerged.xml");
					keptNames.add("srNew.xml");
					keptNames.add("srOld.xml");

					// add all filenames from content map
					for (String contentUrl : contentMap) {
						try {
							String filename;
							// Keeps only the part after the last separator, e.g. "media/img/a.jpg"
							// becomes "a.jpg". A string without a separator is used whole.
							int pos = contentUrl.lastIndexOf(File.separator);
							if (pos != -1) {
								filename = contentUrl.substring(pos + 1);
							} else {
								filename = contentUrl;
							}
							keptNames.add(filename);
						} catch (Exception e) {
							Log.i(LOG_TAG, "Failed to extract filename: "
									+ contentUrl, e);
						}
					}
					cleanFolder(folder, keptNames);
				}
			}
			Log.i(LOG_TAG, "CleaningService done");
		} catch (Exception e) {
			Log.e(LOG_TAG, "CleaningService failed", e);
		}
	}
}
