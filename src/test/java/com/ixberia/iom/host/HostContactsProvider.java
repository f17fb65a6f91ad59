/*
 * Stands in for the contacts provider with in-memory tables keyed by the URI's first path segment.
 * insert copies the values, stamps a 1-based _id equal to the row's position and returns the URI
 * with that id appended. query turns a table's rows into a MatrixCursor. Selection, selection args
 * and sort order are not applied, delete and update change nothing, and the rows last only as long
 * as this provider instance.
 */
package com.ixberia.iom.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts app provider (authority com.android.contacts), which Robolectric lacks:
 * keeps the rows inserted into each table (raw_contacts, data ...) with their new ids, and answers
 * a query of a table with its rows (the columns asked for, else all).
 */
public class HostContactsProvider extends ContentProvider {

    /**
     * Insertion-ordered map from table name to its rows. A row's _id is its index plus one, and
     * that holds because rows are only ever appended.
     */
    private final Map<String, List<ContentValues>> tables = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        ContentValues row = new ContentValues(values);
        // The id is the count before adding plus one, so the first row gets 1 and the third gets
        // 3. After add, rows.size() gives the same number for the returned URI.
        row.put("_id", (long) rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = table(uri);
        List<String> columns = new ArrayList<>();
        // With no projection, the columns are the union of every row's keys, in the order they are
        // first met. A row that lacks a column gets null in that cell, so rows {a, _id} and {b,
        // _id} give a null b in the first row and a null a in the second.
        if (projection != null) {
            columns.addAll(java.util.Arrays.asList(projection));
        } else {
            for (ContentValues row : rows) {
                for (String key : row.keySet()) {
                    if (!columns.contains(key)) {
                        columns.add(key);
                    }
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(columns.get(i));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private List<ContentValues> table(Uri uri) {
        // Only the first segment names the table, so .../raw_contacts and .../raw_contacts/5 share
        // one table. The id segment does not pick out a single row.
        String name = uri.getPathSegments().get(0);
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @Override
    public String getType(Uri uri) {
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
