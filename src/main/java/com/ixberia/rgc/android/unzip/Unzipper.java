package com.ixberia.rgc.android.unzip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

	private Unzipper() {
	}
	
	public static String LOG_TAG = "Unzipper";

	/**
	 * Unzips a zip file into the target directory, optionally deleting the zip afterwards.
	 * 
	 * @param zipFile the zip file to extract
	 * @param targetDir the directory to extract into
	 * @param deleteZip whether to delete the zip file after extraction
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void unzip(File zipFile, File targetDir, boolean deleteZip) throws FileNotFoundException, IOException,
			IllegalArgumentException {

		Log.i(LOG_TAG, "unzipping: " + zipFile);
		if (targetDir.exists() && !targetDir.isDirectory()) {
			Log.i(LOG_TAG, "target file not a directory");
			throw new IllegalArgumentException("targetPath does not point to a directory.");
		}

		if (!zipFile.isFile()) {
			Log.i(LOG_TAG, "zip file not a file");
			throw new IllegalArgumentException("zipFile does not point to a file.");
		}
		
		// An empty name resolves to targetDir itself, so this creates the target directory and any
		// missing parents.
		dirChecker(targetDir, "");

		FileInputStream fis = new FileInputStream(zipFile);

		ZipInputStream zis = new ZipInputStream(fis);
		ZipEntry entry;

		// now walk through all package entries
		while ((entry = zis.getNextEntry()) != null) {

			try {

				Log.i(LOG_TAG, "Unzipping: " + entry.getName());

				// skip entries whose path escapes the target directory
				if (!isInside(targetDir, new File(targetDir, entry.getName()))) {
					Log.w(LOG_TAG, "skipping entry outside target directory: " + entry.getName());
					continue;
				}

				if (entry.isDirectory()) {
					dirChecker(targetDir, entry.getName());
				} else {
					byte[] buffer = new byte[16384];
					// The parent folders are made here, as archives need not hold folder entries.
					File outFile = new File(targetDir, entry.getName());
					dirChecker(outFile.getParentFile(), "");
					FileOutputStream fout = new FileOutputStream(outFile);
					int count;
					while ((count = zis.read(buffer)) != -1 ) {
						fout.write(buffer, 0, count);
					}

					zis.closeEntry();
					fout.close();
				}
				
			} catch (Exception ex) {
				Log.e(LOG_TAG, "failed to unzip file", ex);
				zis.close();
				throw ex;
			}
		}
		zis.close();
		
		// Only reached when every entry was written, so the zip is deleted only then.
		if (deleteZip && zipFile.exists()) {
			zipFile.delete();
		}
	}

	private static boolean isInside(File targetDir, File file) throws IOException {
		String targetPath = targetDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The separator suffix keeps a sibling directory such as "data2" from matching "data".
		return path.equals(targetPath) || path.startsWith(targetPath + File.separator);
	}

	private static void dirChecker(File targetPath, String name) {
		File dir = new File(targetPath, name);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}
}
