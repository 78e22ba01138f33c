package com.sonyericsson.extras.liveware.extension.call.newman;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.SavedCallState;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base class for a call control.
 */
public abstract class CallControl extends ControlExtension {

    /** The y pos of the name on the contact info screen. */
    protected static final int CONTACT_INFO_NAME_Y = 57;

    /** The y pos of the label on the contact info screen. */
    protected static final int CONTACT_INFO_LABEL_Y = 74;

    /** The list of the buttons that are added to this screen. */
    protected ArrayList<ControlButton> mButtons = new ArrayList<ControlButton>();

    /** The bitmap containing the contact image and the buttons. */
    protected Bitmap mContactInfoBitmap = null;

    /** Set to true when the screen is drawn. */
    protected boolean mIsScreenValid = true;

    /** State of the currently ongoing call. */
    protected final SavedCallState mSavedCallState = SavedCallState.getInstance();

    /** Reference to the newman specific control manager. */
    protected final ControlManagerNewman mPhoneControlManager;

    /**
     * Creates an instance of the control for the phone.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     */
    public CallControl(final Context context, final String hostAppPackageName,
            final ControlManagerNewman controlManager) {
        super(context, hostAppPackageName);
        mPhoneControlManager = controlManager;
    }

    @Override
    public void onStop() {
        // Marks the drawn screen as stale so that a touch still being handled in onTouch stops
        // touching buttons.
        mIsScreenValid = false;
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        Dbg.d("onTouch");
        if (event != null) {
            Dbg.d("action: " + event.getAction() +
                    " x: " + event.getX() +
                    " y: " + event.getY() +
                    " time: " + event.getTimeStamp());
        }

        // Reset before dispatch. A button handler that changes the screen, for example through
        // createContactInfoBitmap or onStop, clears the flag again.
        mIsScreenValid = true;

        for (int i = 0; i < mButtons.size(); i++) {
            ControlButton button = mButtons.get(i);
            if (button.getVisible()) {
                // The state is taken before dispatch so that only buttons whose pressed state
                // actually changed are redrawn.
                boolean isDown = button.isPressed();
                button.checkTouchEvent(event);
                if (!mIsScreenValid) {
                    // If screen becomes invalid, don't continue processing any buttons,
                    // as the screen will change.
                    break;
                }
                if (button.isPressed() != isDown) {
                    updateBitmapAndButton(button);
                }
            }
        }
    }

    /**
     * Shows the bitmap and all the buttons on the screen.
     */
    protected void showBitmapAndButtons() {
        Dbg.d("showBitmapAndButtons");
        // Draws onto a copy so mContactInfoBitmap keeps only the background and photo and can be
        // reused for every redraw.
        Bitmap bitmap = mContactInfoBitmap.copy(ControlManagerNewman.BITMAP_CONFIG, true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < mButtons.size(); i++) {
            ControlButton button = mButtons.get(i);
            if (button.getVisible()) {
                canvas.drawBitmap(button.getBitmap(), button.getX(), button.getY(), paint);
            }
        }
        showBitmap(bitmap);
    }

    /**
     * Redraws a single button and shows the area of the screen it covers.
     */
    protected void updateBitmapAndButton(ControlButton button) {
        Dbg.d("updateBitmapAndButton");
        Bitmap bitmap = mContactInfoBitmap.copy(ControlManagerNewman.BITMAP_CONFIG, true);

        /* Draws buttons */
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        if (button.getVisible()) {
            canvas.drawBitmap(button.getBitmap(), button.getX(), button.getY(), paint);
        }

        // Crops the button's rectangle from the full composed image, so a hidden button shows the
        // background at that spot. Bitmap.createBitmap throws if the rectangle extends past the
        // 128x128 bitmap.
        Bitmap buttonBitmap = Bitmap.createBitmap(bitmap,
                button.getX(), button.getY(), button.getWidth(), button.getHeight());

        showBitmap(buttonBitmap, button.getX(), button.getY());
    }

    /**
     * Draws a contact image, an overlay, name and number.
     */
    protected void addContactInfo(final Canvas canvas, final Paint paint) {
        // getContactInfo always fills mImage and mName with fallbacks. mLabel stays null when no
        // contact matched.
        ContactInfo contactInfo = getContactInfo(mSavedCallState.getNumber());

        /* Draws the contact picture. */
        int x = 0;
        int y = 0;
        int width = ControlManagerNewman.WIDTH;
        int height = ControlManagerNewman.HEIGHT;
        float r = 0.0f;
        Rect src = new Rect(x, y, contactInfo.mImage.getWidth(),
                contactInfo.mImage.getHeight());
        // Fits the photo into the 128x128 top-left square while keeping its aspect ratio. A
        // 256x128 image gives r = 2, so it is drawn 128x64. A 96x128 image gives r = 0.75, so it
        // is drawn 96x128.
        r = (float) contactInfo.mImage.getWidth() / contactInfo.mImage.getHeight();
        Dbg.d("Contact ratio: " + r);
        if (r > 1.0f) {
            // wider than high, adjust height
            height = (int) (ControlManagerNewman.WIDTH / r);
        } else if (r < 1.0f) {
            // higher than wide, adjust width
            width = (int) (ControlManagerNewman.HEIGHT * r);
        }
        // Rect takes right and bottom edges, which equal width and height here because the origin
        // is 0,0.
        Rect dst = new Rect(x, y, width, height);
        canvas.drawBitmap(contactInfo.mImage, src, dst, paint);

        // The overlay is drawn after the photo and before the text, so it dims only the picture.
        Bitmap dimmerBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.dimmer_bg, mBitmapOptions);
        canvas.drawBitmap(dimmerBitmap, 0, 0, paint);

        TextPaint textPaint = new TextPaint(paint);
        textPaint.setColor(
                mContext.getResources().getColor(R.color.smart_watch_text_color_white));
        textPaint.setTextSize(mContext.getResources().
                getDimensionPixelSize(R.dimen.smart_watch_text_size_normal));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        if (contactInfo.mName != null) {
            ExtensionUtils.drawText(
                    canvas,
                    contactInfo.mName,
                    (ControlManagerNewman.WIDTH / 2),
                    CONTACT_INFO_NAME_Y,
                    textPaint,
                    ControlManagerNewman.WIDTH
                    );
        }

        textPaint.setTextSize(mContext.getResources().
                getDimensionPixelSize(R.dimen.smart_watch_text_size_small));
        textPaint.setColor(
                mContext.getResources().getColor(R.color.smart_watch_text_color_grey));

        if (contactInfo.mLabel != null) {
            ExtensionUtils.drawText(
                    canvas,
                    contactInfo.mLabel,
                    (ControlManagerNewman.WIDTH / 2),
                    CONTACT_INFO_LABEL_Y,
                    textPaint,
                    ControlManagerNewman.WIDTH
                    );
        }
    }

    /**
     * Creates the bitmap containing the contact picture and the transparent screen.
     */
    protected void createContactInfoBitmap() {
        // Buttons and validity are reset on every call. The contact bitmap itself is built only
        // once per instance, so a later call keeps the first number's picture and name.
        mButtons.clear();
        mIsScreenValid = false;

        if (mContactInfoBitmap != null) {
            Dbg.v("Contact Bitmap already exists.");
            return;
        }

        mContactInfoBitmap = Bitmap.createBitmap(ControlManagerNewman.WIDTH,
                ControlManagerNewman.HEIGHT,
                ControlManagerNewman.BITMAP_CONFIG);
        mContactInfoBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        /* Draws a black square so the call fades. */
        Canvas canvas = new Canvas(mContactInfoBitmap);
        Paint paint = new Paint();

        Bitmap blackBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.black_bg,
                mBitmapOptions);

        // Areas not covered by the aspect-fitted photo stay black.
        canvas.drawBitmap(blackBitmap, 0, 0, paint);

        addContactInfo(canvas, paint);
    }

    /**
     * Gets the contact info for a specific number.
     *
     * @param number The number to find contact info for.
     * @return The fetched contact info.
     */
    private ContactInfo getContactInfo(final String number) {
        ContactInfo contactInfo = new ContactInfo();
        Cursor cursor = null;
        try {
            final Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            cursor = mContext.getContentResolver().query(personUri,
                    new String[] {
                            PhoneLookup._ID,
                            PhoneLookup.DISPLAY_NAME,
                            PhoneLookup.TYPE,
                            PhoneLookup.LABEL
                    }, null, null,
                    null);

            // Only the first matching contact is used.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                long contId = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
                contactInfo.mName = cursor
                        .getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                // The label line shows the number itself.
                contactInfo.mLabel = number;
                final Uri uri = ContentUris
                        .withAppendedId(Contacts.CONTENT_URI, contId);
                final InputStream input = Contacts.openContactPhotoInputStream(
                        mContext.getContentResolver(), uri);
                if (input == null) {
                    Dbg.d("No contact image");
                } else {
                    contactInfo.mImage = BitmapFactory.decodeStream(input);
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }

            }
        } finally {
            // Closes the cursor even if the query or photo decoding throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Name fallback order: contact name, then the raw number, then the unknown-caller string.
        if (contactInfo.mName == null) {
            if (number != null) {
                contactInfo.mName = number;
            } else {
                contactInfo.mName = mContext.getString(R.string.callerinfo_unknown);
            }
        }
        // A missing photo stream or a failed decode both end up with the default picture.
        if (contactInfo.mImage == null) {
            contactInfo.mImage = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.default_userpic_bg,
                    mBitmapOptions);
        }

        return contactInfo;
    }

    /**
     * Class to collect different pieces of contact info in one struct
     */
    private static class ContactInfo {
        Bitmap mImage = null;
        String mName = null;
        String mLabel = null;
    }

}
