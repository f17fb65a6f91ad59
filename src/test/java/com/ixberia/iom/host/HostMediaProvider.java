package com.ixberia.iom.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The phone's media store, as far as apps use it here: Android hands a file:// EXTRA_OUTPUT of an
 * image capture from an app targeting API 29 or lower to the media store ("scan_file") and gives
 * the camera the content URI it answers; that URI opens the file.
 */
public class HostMediaProvider extends ContentProvider {

    private int count;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        File file = new File(arg);
        count++;
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, count);
        ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(uri, () -> open(() -> new FileOutputStream(file)));
        resolver.registerInputStreamSupplier(uri, () -> open(() -> new FileInputStream(file)));
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    private interface Opener<T> {
        T open() throws FileNotFoundException;
    }

    private static <T> T open(Opener<T> opener) {
        try {
            return opener.open();
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
