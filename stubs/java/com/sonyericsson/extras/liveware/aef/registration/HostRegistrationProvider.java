/*
 * Stand-in for the watch host app's registration provider (the host app is not available): an
 * in-memory SQLite content provider with the tables extension, registration, host_application,
 * device and display, at content://<Registration.AUTHORITY>/<table>. Selections and arguments go
 * to SQLite as given.
 */
package com.sonyericsson.extras.liveware.aef.registration;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class HostRegistrationProvider extends ContentProvider {

    private static final List<String> TABLES = Arrays.asList("extension", "registration",
            "host_application", "device", "display");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // With no file name, SQLiteOpenHelper keeps these tables in memory only, so every
        // registration written here is gone when the provider's process ends.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE extension (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " packageName TEXT, configurationActivity TEXT, configurationText TEXT,"
                        + " name TEXT, extension_key TEXT, iconLargeUri TEXT,"
                        + " extensionIconUri TEXT, extension48PxIconUri TEXT,"
                        + " notificationApiVersion INTEGER)");
                db.execSQL("CREATE TABLE registration (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " extensionId INTEGER, hostAppPackageName TEXT,"
                        + " controlApiVersion INTEGER)");
                db.execSQL("CREATE TABLE host_application (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " packageName TEXT, controlApiVersion INTEGER)");
                db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " hostAppId INTEGER, vibrator INTEGER)");
                db.execSQL("CREATE TABLE display (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " deviceId INTEGER, width INTEGER, height INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1 || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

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
}
