// Stand-in for a device's Contacts provider (authority com.android.contacts), which Robolectric has
// none of: raw contacts and their data rows kept in an in-memory SQLite database.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private static final String RAW_CONTACTS = "raw_contacts";
    private static final String DATA = "data";

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + RAW_CONTACTS
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i);
        }
        mDatabase.execSQL("CREATE TABLE " + DATA
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT" + columns + ")");
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!RAW_CONTACTS.equals(table) && !DATA.equals(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes throw here, while the device's provider carries them out.
        throw new UnsupportedOperationException("Not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not used by the app");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike the device provider, which answers a MIME type for its
        // raw contact and data uris.
        return null;
    }
}
