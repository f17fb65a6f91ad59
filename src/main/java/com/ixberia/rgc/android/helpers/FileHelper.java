/*
 * Static file utilities for deleting trees, copying streams and assets, and storing
 * Java-serialized objects one per file. Objects written by writeObjectToFile are read back by
 * readObjectFromFile, and the directory and delete-after-read variants build on that single-file
 * reader. Failures are logged and reported as false or null rather than thrown, except in delete
 * and copyFile.
 */
package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.ixberia.rgc.android.synch.ExternalResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedList;

public final class FileHelper {

	private static final String LOG_TAG = "FileHelper";

	private FileHelper() {

	}

	public static boolean fileExists(final File file) {
		return file.exists();
	}

	/**
	 * Delete file or directory.<br>
	 * Also delete all sub files / directories if directory contents all the way
	 * down. This is the same thing as <code>rm -rf</code>.
	 * 
	 * @param f
	 *            {@link File} or directory to be deleted.
	 * @throws IOException
	 */
	public static void delete(final File f) throws IOException {
		// Directories are emptied depth-first before removal, because File.delete only removes an
		// empty directory.
		if (f.isDirectory()) {
			if (f.list() == null || f.list().length == 0) {
				f.delete();
				Log.i("Deleting", "Directory is deleted : " + f.getAbsolutePath());
			}
			else {
				// Each child is deleted through this same method, so nested directories are
				// cleared first.
				for (String childFile : f.list()) {
					delete(new File(f, childFile));
				}
				// The list is fetched again after the loop; if any child survived, this directory
				// is left in place.
				if (f.list().length == 0) {
					f.delete();
					Log.i("Deleting", "Directory is deleted : " + f.getAbsolutePath());
				}
			}

		}
		else {
			f.delete();
			Log.i("Deleting", "File is deleted : " + f.getAbsolutePath());
		}
	}
	
	public static boolean writeObjectToFile(Object object, final File file) {
		// Any existing file is removed first, so the result holds only the newly written object.
		if (file.exists()) {
			file.delete();
		}
		ObjectOutputStream oos = null;
		try {
			FileOutputStream fileOut = new FileOutputStream(file);
			oos = new ObjectOutputStream(fileOut);
			oos.writeObject(object);
			oos.flush();
		}
		catch (IOException e) {
			Log.e(LOG_TAG, "", e);
			// A failed write returns false, but a failure while closing is only logged and still
			// returns true.
			return false;
		}
		finally {
			if (oos != null) {
				try {
					oos.close();
				}
				catch (IOException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
		}
		return true;
	}
	
	/**
	 * Copy an asset file into the root directory of the external resources.
	 *
	 * @param context
	 *            The application context.
	 * @param inputAssetFileName
	 *            The file name of the asset.
	 * @return The copied file, or null if copying failed.
	 */
	public static File copyAssetToExternalRes(final Context context,
			final String inputAssetFileName) {
		InputStream is = null;
		OutputStream os = null;
		File newFile = null;

		try {
			AssetManager assetManager = context.getAssets();
			is = assetManager.open(inputAssetFileName);
			// The copy is named after the asset and placed directly in the external root
			// directory, so an asset name containing folders needs those folders to exist there.
			newFile = new File(ExternalResources.getInstance().getRootDir(), inputAssetFileName);
			os = new FileOutputStream(newFile);
			copyFile(is, os);
		}
		catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: "
					+ inputAssetFileName, e);
			// Callers get null on any open, create or copy failure; errors while closing the
			// streams are ignored.
			return null;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
					// NOOP
				}
			}
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {
					// NOOP
				}
			}
		}

		return newFile;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, so a 2500-byte stream takes three writes
	 * of 1024, 1024 and 452 bytes. Neither stream is closed here; the caller owns both.
	 */
	public static void copyFile(final InputStream in, final OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T readObjectFromFile (final File file) {
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		Object object = null;

		try
		{
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			// Any exception, including an unknown class during deserialization, makes the method
			// return null.
			object = in.readObject();
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG,"",e);
			return null;
		}
		finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				}
				catch (IOException e) {
					Log.e(LOG_TAG,"",e);
				}
			}
		}

		// The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
		// caller uses the result.
		return (T) object;
	}

	/**
	 * Returns only the regular files directly inside the folder, without descending into
	 * subdirectories, or null when the argument is not a directory.
	 */
	public static Collection<File> listFilesForFolder(final File folder) {
		if (folder.isDirectory())
		{
			Collection<File> files = new LinkedList<File>();
			for (final File fileEntry : folder.listFiles())
			{
				if (fileEntry.isFile()) {
					files.add(fileEntry);
				}
			}
			return files;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> Collection<T> readObjectsFromDir(final File directory) {

		if (directory.isDirectory()) {
			Collection<T> objectList = new LinkedList<T>();

			for (final File fileEntry : directory.listFiles())
			{
				if (fileEntry.isFile()) {
					// Files that fail to deserialize come back as null and are skipped, so the
					// collection can be shorter than the file count.
					Object obj = FileHelper.readObjectFromFile(fileEntry);
					if (obj != null) {
						objectList.add((T) obj);
					}
				}
			}

			return objectList;
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T readObjectFromFile(final File file, boolean delete) {
		Object obj = FileHelper.readObjectFromFile(file);
		if (delete) {
			// The file is deleted whether or not the read succeeded.
			file.delete();
		}
		return (T) obj;
	}
}
