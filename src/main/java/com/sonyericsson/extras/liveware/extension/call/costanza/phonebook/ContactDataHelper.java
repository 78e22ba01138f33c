/*
 * Reads a contact photo from a content URI and returns it re-encoded as JPEG bytes. The single
 * static method opens the stream through the content resolver, decodes it to a Bitmap, compresses
 * that to JPEG, and closes both streams before it returns.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.phonebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sonyericsson.extras.liveware.extension.util.Dbg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contact photo utility class.
 */
public class ContactDataHelper {

    /**
     * Returns null when either argument is null, when the stream cannot be decoded to a bitmap, or
     * when any exception is thrown, which is logged. Otherwise it returns the bytes of a
     * quality-70 JPEG; the 256-byte starting buffer grows as needed.
     */
    public static byte[] getContactPhoto(Context context, String photoUri) {
        byte[] data = null;
        Bitmap bitmap = null;
        if (photoUri != null && context != null) {
            InputStream inputStream = null;
            ByteArrayOutputStream outstr = null;
            try {
                Uri uri = Uri.parse(photoUri);
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap == null) {
                    // The finally block still runs on this early return, so the input stream is
                    // closed here too.
                    return null;
                } else {
                    outstr = new ByteArrayOutputStream(256);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outstr);
                    data = outstr.toByteArray();
                }
            } catch (Exception e) {
                Dbg.e("Could not read contact photo from uri " + photoUri, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
                if (outstr != null) {
                    try {
                        outstr.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        }
        return data;
    }
}
