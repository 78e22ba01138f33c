/*
 * Compile stand-in for the hidden platform class com.android.internal.telephony.Telephony, holding
 * only the SMS members this project calls. They write to the phone's sms provider through the
 * given resolver.
 */
package com.android.internal.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class Telephony {

    public static final class Sms {

        public static final int MESSAGE_TYPE_SENT = 2;

        public static final int MESSAGE_TYPE_OUTBOX = 4;

        public static final int MESSAGE_TYPE_FAILED = 5;

        public static final class Outbox {
            public static final Uri CONTENT_URI = Uri.parse("content://sms/outbox");
        }

        /**
         * Stores a message under the given folder URI and returns the new row's URI.
         */
        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address,
                String body, String subject, Long date, boolean read, boolean deliveryReport) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            if (date != null) {
                values.put("date", date);
            }
            values.put("read", read ? 1 : 0);
            values.put("subject", subject);
            values.put("body", body);
            if (deliveryReport) {
                values.put("status", 32);
            }
            return resolver.insert(uri, values);
        }

        /**
         * Moves a stored message to another folder; true when one row changed.
         */
        public static boolean moveMessageToFolder(Context context, Uri uri, int folder, int error) {
            if (uri == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("type", folder);
            values.put("read", folder == MESSAGE_TYPE_FAILED ? 0 : 1);
            values.put("error_code", error);
            return context.getContentResolver().update(uri, values, null, null) == 1;
        }
    }
}
