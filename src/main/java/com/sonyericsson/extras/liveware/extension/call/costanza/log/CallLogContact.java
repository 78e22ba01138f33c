/*
 * Holds what a call log list shows for one number: the contact's name, phone label, contact URI
 * and photo, plus the call type, time and icon set by the caller. getInstance caches one object
 * per number string, so repeated requests for a number reuse its first contacts lookup. The
 * constructors first map empty and special numbers to an unknown-caller text and query contacts
 * only for real numbers. Photo URIs fall back from the display photo to the thumbnail and then to
 * a default drawable.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.log;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Contacts
 */
@SuppressLint("InlinedApi")
public class CallLogContact {

    /**
     * Special number strings for a caller without a usable number; validatePhoneNumber shows all
     * three as the unknown-caller text.
     */
    public interface CallerInfo {
        /**
         * Indicates the phone number was unknown or not set. {@hide}
         */
        String UNKNOWN_NUMBER = "-1";

        /** Indicates the phone number is private. {@hide} */
        String PRIVATE_NUMBER = "-2";

        /** Indicates the phone number is payphone. {@hide} */
        String PAYPHONE_NUMBER = "-3";
    }

    private Uri mUri = null;

    private String mLabel = null;

    private String mName;

    private long mTimestamp;

    private String mDisplayTime;

    private String mPhoneNumber;

    private String mMatchingPhoneNumber;

    /**
     * Used for caching the contact information for all contacts, using the phone number as the key
     */
    final static HashMap<String, CallLogContact> contactsCache = new HashMap<String, CallLogContact>();

    /**
     * Shared by all instances and taken from the context of whichever instance needs it first.
     */
    private static ContentResolver sResolver;

    private final Context mContext;

    /**
     * False for an empty number and the three CallerInfo values; then no contact lookup runs and
     * the unknown text is shown.
     */
    private boolean mIsRealPhoneNumber;

    private int mIconBitmapId;

    private String mThumbnail;

    private Uri mDefaultPhotoUri;

    private int mCallType;

    /**
     * Name, label and contact URI stay null unless the number is real and a contact matches it.
     */
    public CallLogContact(Context context, String phoneNumber) {
        mContext = context;
        mPhoneNumber = phoneNumber;
        validatePhoneNumber();
        if (mIsRealPhoneNumber) {
            updateContactInfo(mPhoneNumber);
        }
    }

    public CallLogContact(Context context, String phoneNumber, String name, String label) {
        mContext = context;
        mPhoneNumber = phoneNumber;
        mName = name;
        mLabel = label;
        validatePhoneNumber();
        // The lookup runs only if a real number lacks a name or a label, and when a contact
        // matches it overwrites both given values.
        if (mIsRealPhoneNumber && (TextUtils.isEmpty(mName) || TextUtils.isEmpty(mLabel))) {
            updateContactInfo(mPhoneNumber);
        }
    }

    private void validatePhoneNumber() {
        // A null or "" number becomes "-1", so getDisplayPhoneNumber returns the
        // callerinfo_unknown string; "-2" and "-3" give the same text, while any other string,
        // such as "123", is shown unchanged.
        if (mPhoneNumber == null || mPhoneNumber.length() == 0) {
            mPhoneNumber = CallerInfo.UNKNOWN_NUMBER;
            Dbg.d("Got a null or empty phonenumber string from Call Log.");
        }
        mMatchingPhoneNumber = mPhoneNumber;
        mIsRealPhoneNumber = false;
        if (CallerInfo.UNKNOWN_NUMBER.equals(mPhoneNumber)) {
            mMatchingPhoneNumber = mContext.getResources().getString(R.string.callerinfo_unknown);
        } else if (CallerInfo.PRIVATE_NUMBER.equals(mPhoneNumber)) {
            mMatchingPhoneNumber = mContext.getResources().getString(R.string.callerinfo_unknown);
        } else if (CallerInfo.PAYPHONE_NUMBER.equals(mPhoneNumber)) {
            mMatchingPhoneNumber = mContext.getResources().getString(R.string.callerinfo_unknown);
        } else {
            mIsRealPhoneNumber = true;
        }
    }

    @SuppressLint("InlinedApi")
    private void updateContactInfo(String phoneNumber) {
        Cursor cursor = null;
        try {
            // PhoneLookup matches the encoded number against stored numbers and returns a row per
            // matching contact; only the first row is read.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] proj;
            int phoneLabelIndex;
            int linkedIdIndex;
            int phoneTypeIndex;
            int nameIndex;

            proj = new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.TYPE,
                    ContactsContract.PhoneLookup.LABEL, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
            };
            // Positions in proj, which must stay in step with its order.
            phoneLabelIndex = 2;
            linkedIdIndex = 0;
            phoneTypeIndex = 1;
            nameIndex = 3;
            cursor = getResolver().query(
                    lookupUri,
                    proj, null, null, null);
            // A null cursor or a lookup with no row leaves every contact field as it was.
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                // The contact id is read as an int and made into a Contacts content URI, which
                // getContactReference and getPhotoUri rely on.
                int linkedContactId = cursor.getInt(cursor.getColumnIndex(proj[linkedIdIndex]));
                mUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, linkedContactId);
                // getTypeLabel turns the phone type into its localized name, or returns the stored
                // custom label for a custom type.
                mLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(),
                        cursor.getInt(cursor.getColumnIndexOrThrow(proj[phoneTypeIndex])),
                        cursor.getString(cursor.getColumnIndexOrThrow(proj[phoneLabelIndex])))
                        .toString();
                mName = cursor.getString(cursor.getColumnIndexOrThrow(proj[nameIndex]));
                mThumbnail = cursor.getString(cursor
                        .getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                // When the lookup row has no display name, the name is fetched again through the
                // contact URI.
                if (TextUtils.isEmpty(mName) && mUri != null) {
                    mName = ExtensionUtils.getContactName(mContext, mUri);
                }
            }
        } finally {
            // Runs on every path, including an exception from the query or column reads.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ContentResolver getResolver() {
        if (sResolver == null) {
            sResolver = mContext.getContentResolver();
        }
        return sResolver;
    }

    /**
     * Check if the display name is a real phone number. A real phone number can either be a name
     * from the phonebook, or an unformated phone number. A not real number is if It is a private
     * number, payphone or it is unknown.
     *
     * @return true if the caller id is a real number otherwise false.
     */
    public boolean isRealPhoneNumber() {
        return mIsRealPhoneNumber;
    }

    /**
     * Real numbers are shown as given; the others show the unknown-caller text set in
     * validatePhoneNumber.
     */
    public String getDisplayPhoneNumber() {
        return mIsRealPhoneNumber ? mPhoneNumber : mMatchingPhoneNumber;
    }

    /**
     * A reference to the contact. The URI is in raw text form.
     *
     * @return
     */
    public String getContactReference() {
        return mUri == null ? null : mUri.toString();
    }

    public String getLabel() {
        return mLabel;
    }

    public int getIconBitmapId() {
        return mIconBitmapId;
    }

    public void setIconBitmapId(int iconBitmapId) {
        mIconBitmapId = iconBitmapId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public void setDisplayTime(String formattedTime) {
        mDisplayTime = formattedTime;
    }

    public String getDisplayTime() {
        return mDisplayTime;
    }


    public Uri getThumbnailUri(boolean returnDefaultIfEmpty) {
        // A stored thumbnail string is parsed as is; without one the result is the default picture
        // or null.
        return !TextUtils.isEmpty(mThumbnail) ? Uri.parse(mThumbnail)
                : (returnDefaultIfEmpty ? getDefaultPhotoUri() : null);
    }

    public Uri getPhotoUri(boolean returnDefaultIfEmpty) {
        // Without a contact URI only the default picture or null can be returned. Otherwise the
        // display photo is tried by opening it for reading: if a descriptor comes back it is
        // closed at once and the display photo URI returned, else, or on IOException such as a
        // missing file, the thumbnail and then the default are used.
        Uri photoUri = null;
        if (mUri == null) {
            photoUri = returnDefaultIfEmpty ? getDefaultPhotoUri() : null;

        } else {
            photoUri = Uri.withAppendedPath(mUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            try {
                AssetFileDescriptor afd = getResolver().openAssetFileDescriptor(photoUri, "r");
                if (afd != null) {
                    afd.close();
                } else {
                    photoUri = getThumbnailUri(returnDefaultIfEmpty);
                }

            } catch (IOException ex) {
                photoUri = getThumbnailUri(returnDefaultIfEmpty);
            }
        }
        return photoUri;
    }

    private Uri getDefaultPhotoUri() {
        if(mDefaultPhotoUri == null){
            Uri.Builder builder = new Uri.Builder();
            mDefaultPhotoUri = builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(mContext.getPackageName())
                    .appendPath(Integer.toString(R.drawable.default_userpic_bg_costanza_large)).build();
        }
        return mDefaultPhotoUri;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public int getCallType() {
        return mCallType;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public static CallLogContact getInstance(Context context, String number) {
        // The raw number is the key, before validation: null and "" are two entries although both
        // become "-1", and "-1" itself is a third. A hit returns the shared object, whose call
        // type, time and icon are those set by its last user.
        CallLogContact returnContact = contactsCache.get(number);
        if (returnContact == null) {
            returnContact = new CallLogContact(context, number);
            contactsCache.put(number, returnContact);
        }
        return returnContact;
    }
}
