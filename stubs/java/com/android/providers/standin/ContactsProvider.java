/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts; Robolectric has
 * none): an in-memory SQLite content provider answering the queries and updates this project
 * makes: contacts (with has_phone_number), one contact, phone rows (data/phones), phone lookup by
 * number (phone_lookup/<number>), starring, an empty photo row, and no display photo files.
 */
package com.android.providers.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.FileNotFoundException;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;

    private static final int CONTACT_ID = 2;

    private static final int CONTACT_PHOTO = 3;

    private static final int PHONES = 4;

    private static final int PHONE_LOOKUP = 5;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        sMatcher.addURI(authority, "contacts", CONTACTS);
        sMatcher.addURI(authority, "contacts/#", CONTACT_ID);
        sMatcher.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
        sMatcher.addURI(authority, "data/phones", PHONES);
        sMatcher.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " display_name TEXT, starred INTEGER NOT NULL DEFAULT 0, lookup TEXT,"
                        + " photo_thumb_uri TEXT)");
                // data1 number, data2 type, data3 label, as ContactsContract names them.
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER NOT NULL, data1 TEXT,"
                        + " data2 INTEGER NOT NULL DEFAULT 2, data3 TEXT)");
                db.execSQL("CREATE VIEW contacts_view AS SELECT contacts.*, EXISTS (SELECT 1"
                        + " FROM data WHERE data.contact_id = contacts._id) AS has_phone_number"
                        + " FROM contacts");
                db.execSQL("CREATE VIEW phones_view AS SELECT data._id AS _id, contact_id,"
                        + " data1, data2, data3, display_name, starred, lookup, photo_thumb_uri"
                        + " FROM data JOIN contacts ON contacts._id = data.contact_id");
                db.execSQL("CREATE VIEW phone_lookup AS SELECT contacts._id AS _id,"
                        + " display_name, starred, lookup, photo_thumb_uri, data1 AS number,"
                        + " data2 AS type, data3 AS label"
                        + " FROM data JOIN contacts ON contacts._id = data.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String view;
        switch (sMatcher.match(uri)) {
            case CONTACTS:
                view = "contacts_view";
                break;
            case CONTACT_ID:
                view = "contacts_view";
                selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {
                        uri.getLastPathSegment() });
                break;
            // Gives an empty cursor with the requested columns for every contact, where the
            // platform's provider returns the thumbnail row when the contact has a photo.
            case CONTACT_PHOTO:
                // No contact has photo data.
                return new MatrixCursor(projection);
            case PHONES:
                view = "phones_view";
                break;
            // The number is matched as exact text, so 555-1234 and 5551234 count as different
            // numbers here; the platform's phone lookup compares numbers loosely.
            case PHONE_LOOKUP:
                view = "phone_lookup";
                selection = DatabaseUtils.concatenateWhere(selection, "number = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {
                        uri.getLastPathSegment() });
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (sortOrder != null) {
            // SQLite has no LOCALIZED collation.
            sortOrder = sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
        }
        return mHelper.getReadableDatabase().query(view, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    private static String table(Uri uri) {
        switch (sMatcher.match(uri)) {
            case CONTACTS:
                return "contacts";
            case PHONES:
                return "data";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Null for every URI, unlike the platform's contacts provider, which gives MIME types for its
     * contact and data URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // No contact has a display photo.
        throw new FileNotFoundException("No photo for " + uri);
    }
}
