/*
 * Replacement for the maker's extension utility library (not available): the helpers this
 * project calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextPaint;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

import java.text.DateFormat;
import java.util.Date;

public class ExtensionUtils {

    /**
     * The android.resource URI of a resource of this package, which the host loads itself.
     */
    public static String getUriString(Context context, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
                + resourceId;
    }

    /**
     * Draws one line of text, cut with an ellipsis to the given width.
     */
    public static void drawText(Canvas canvas, String text, float x, float y, TextPaint paint,
            int width) {
        CharSequence line = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END);
        canvas.drawText(line, 0, line.length(), x, y, paint);
    }

    public static String getFormattedTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    /**
     * The id of this extension in the host's registration provider, or -1 when not registered.
     */
    public static long getExtensionId(Context context) {
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Registration.Extension.URI, new String[] {
                    Registration.Extension.ID }, Registration.Extension.PACKAGE_NAME + " = ?",
                    new String[] { context.getPackageName() }, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * The display name of a contact, or null when the contact is not found.
     */
    public static String getContactName(Context context, Uri contactUri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contactUri, new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }
}
