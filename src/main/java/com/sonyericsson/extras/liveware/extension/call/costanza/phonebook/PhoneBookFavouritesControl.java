/*
 * Shows favourite contacts as a scrolling list where each row holds up to three contacts. onStart
 * turns on the favourites-only flag and then runs the base start. Once the shared cursor is ready,
 * onCursorReady sends the row count and the starting scroll position. The host then asks for rows
 * one at a time, and createItem reads up to three consecutive cursor rows for each. A tap is
 * mapped back to a cursor index as row times three plus the slot, and that contact's id is passed
 * to the details control.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.phonebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

/**
 * Displays a scroll of favourite contacts
 */
public class PhoneBookFavouritesControl extends PhoneBookBaseControl {

    /**
     * The number of favourites per row of the list
     */
    private final static int NUMBER_OF_FAVOURITES_PER_ROW = 3;

    /**
     * Creates an instance of the favourites control.
     * 
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Control manager instance.
     * @param intent the intent used to start the control.
     */
    public PhoneBookFavouritesControl(Context context, String hostAppPackageName,
            ControlManagerCostanza controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);

    }

    @Override
    public void onStart() {
        // Set before the base start runs, so the flag is already in place when the base control
        // starts its own work.
        mShowFavouritesOnly = true;
        super.onStart();
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        Dbg.v("onRequestListItem() - position " + listItemPosition);
        // A value of -1 means there is no usable layout reference or position, so the request is
        // ignored.
        if (layoutReference != -1 && listItemPosition != -1) {

            // Only the main list is served. Requests for any other layout reference get no reply.
            if (layoutReference == R.id.listView) {

                ControlListItem item = createItem(listItemPosition);

                // Send the list item
                if (item != null) {
                    sendListItem(item);
                }
            }
        }
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        // The base handling runs first. The tapped slot is then turned into a cursor index below.
        super.onListItemClick(listItem, clickType, itemLayoutReference);
        Dbg.v("List item clicked: ListItem: " + listItem + " ItemLayoutreference: "
                + itemLayoutReference);
        if (itemLayoutReference == R.id.contact_layout_1) {
            Dbg.d("Contact 1 pressed");
            // Each row covers three cursor rows, so the index is row times three plus the slot.
            // For example, slot 1 in row 2 maps to cursor index 6.
            openContactAtCursorIndex((listItem.listItemPosition * NUMBER_OF_FAVOURITES_PER_ROW)
                    + 0);
        } else if (itemLayoutReference == R.id.contact_layout_2) {
            Dbg.d("Contact 2 pressed");
            openContactAtCursorIndex((listItem.listItemPosition * NUMBER_OF_FAVOURITES_PER_ROW)
                    + 1);
        } else if (itemLayoutReference == R.id.contact_layout_3) {
            Dbg.d("Contact 3 pressed");
            openContactAtCursorIndex((listItem.listItemPosition * NUMBER_OF_FAVOURITES_PER_ROW)
                    + 2);
        } else {
            Dbg.d("Nothing pressed");
        }
    }

    @Override
    protected void onCursorReady() {
        super.onCursorReady();
        // An empty or missing cursor falls through to the empty layout with the no-favourites
        // message.
        if (mCursor != null && mCursor.getCount() >= 1) {
            showLayout(R.layout.layout_phonebook_favourites, null);
            // Rounds up so that a partial last row still gets a line. For example, 7 favourites
            // gives 7 / 3.0 = 2.33, which rounds to 3 rows, and the last row holds one contact.
            int numberOfLines = (int) Math
                    .ceil(mCursor.getCount() / (float) NUMBER_OF_FAVOURITES_PER_ROW);
            sendListCount(R.id.listView, numberOfLines);
            int startPosition = getIntent().getIntExtra(
                    EXTRA_INITIAL_POSITION, 0);
            Dbg.d("Cursor count: "
                    + mCursor.getCount() + " List position: "
                    + startPosition);
            // A remembered position wins over the intent extra, so the list comes back where the
            // user left it. The extra applies only on first display and defaults to the top.
            if (mLastKnownPosition != NO_POSITION_SET) {
                sendListPosition(R.id.listView, mLastKnownPosition);
            } else {
                sendListPosition(R.id.listView, startPosition);
            }
        } else {
            showEmptyLayout(R.string.top_bar_favorites, R.string.no_favorites);
        }
    }

    /**
     * Creates the list item to show in the list. The data will wrap to the next
     * row if needed
     * 
     * @param position The physical position in the list. Note that this may or
     *            may not correspond to a position in the cursor
     * @return the new list item, or an item with empty data if there are
     *         too few items in the cursor
     */
    private ControlListItem createItem(int position) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = R.id.listView;
        item.dataXmlLayout = R.layout.list_item_favourites;
        item.listItemPosition = position;
        item.listItemId = position;

        // create actions and add to item
        item.layoutData = new Bundle[2 * NUMBER_OF_FAVOURITES_PER_ROW];

        // Returns an item with all slots empty when the cursor is gone or the row starts past the
        // data. For example, with 7 contacts, row 3 starts at index 9, and 9 >= 7.
        if (mCursor == null || mCursor.isClosed()
                || (NUMBER_OF_FAVOURITES_PER_ROW * position) >= mCursor.getCount()) {
            Dbg.w("Unavailable item requested from favourites cursor, returning empty item");
            return item;
        }
        int bundlePosition = 0;
        int cursorIndex = position * NUMBER_OF_FAVOURITES_PER_ROW;
        // Moves to the first contact of this row. The next two slots are reached with moveToNext.
        mCursor.moveToPosition(cursorIndex);
        String name = mCursor.getString(mCursor
                .getColumnIndexOrThrow("display_name"));
        String thumbnail = mCursor.getString(mCursor
                .getColumnIndexOrThrow("photo_thumb_uri"));
        // A placeholder picture used for any slot whose contact has no thumbnail.
        String emptyImageUri = ExtensionUtils
                .getUriString(
                        mContext,
                        R.drawable.default_userpic_bg_costanza);

        Bundle nameBundle = new Bundle();
        nameBundle.putInt("layout_reference", R.id.contact_name);
        nameBundle.putString("text_from extension", name);

        Bundle iconBundle = new Bundle();
        iconBundle.putInt("layout_reference", R.id.contact_icon);
        // An empty or null thumbnail falls back to the placeholder URI. Otherwise the photo bytes
        // are sent directly.
        if (!TextUtils.isEmpty(thumbnail)) {
            byte[] contactPhoto = ContactDataHelper.getContactPhoto(mContext, thumbnail);
            iconBundle.putByteArray("widget_image_data",
                    contactPhoto);
        } else {
            iconBundle.putString("data_uri",
                    emptyImageUri);
        }

        // Bundles go in icon-then-name pairs, so slot n uses indices 2n and 2n+1. A row of 6 holds
        // all three slots.
        item.layoutData[bundlePosition++] = iconBundle;
        item.layoutData[bundlePosition++] = nameBundle;

        // moveToNext returns false after the last contact, so a partial last row fills only the
        // slots that have data. The remaining array entries stay null.
        if (mCursor.moveToNext()) {
            String name2 = mCursor.getString(mCursor
                    .getColumnIndexOrThrow("display_name"));
            String thumbnail2 = mCursor.getString(mCursor
                    .getColumnIndexOrThrow("photo_thumb_uri"));
            byte[] contactPhoto2 = ContactDataHelper.getContactPhoto(mContext, thumbnail2);

            Bundle nameBundle2 = new Bundle();
            nameBundle2.putInt("layout_reference",
                    R.id.contact_name_2);
            nameBundle2.putString("text_from extension", name2);

            Bundle iconBundle2 = new Bundle();
            iconBundle2.putInt("layout_reference",
                    R.id.contact_icon_2);
            if (!TextUtils.isEmpty(thumbnail2)) {
                iconBundle2.putByteArray("widget_image_data",
                        contactPhoto2);
            } else {
                iconBundle2.putString("data_uri",
                        emptyImageUri);
            }

            item.layoutData[bundlePosition++] = iconBundle2;
            item.layoutData[bundlePosition++] = nameBundle2;
        }

        // The third slot follows the same pattern as the second and is skipped once the cursor
        // runs out.
        if (mCursor.moveToNext()) {
            String name3 = mCursor.getString(mCursor
                    .getColumnIndexOrThrow("display_name"));
            String thumbnail3 = mCursor.getString(mCursor
                    .getColumnIndexOrThrow("photo_thumb_uri"));
            byte[] contactPhoto3 = ContactDataHelper.getContactPhoto(mContext, thumbnail3);

            Bundle nameBundle3 = new Bundle();
            nameBundle3.putInt("layout_reference",
                    R.id.contact_name_3);
            nameBundle3.putString("text_from extension", name3);

            Bundle iconBundle3 = new Bundle();
            iconBundle3.putInt("layout_reference",
                    R.id.contact_icon_3);
            if (!TextUtils.isEmpty(thumbnail3)) {
                iconBundle3.putByteArray("widget_image_data",
                        contactPhoto3);
            } else {
                iconBundle3.putString("data_uri",
                        emptyImageUri);
            }
            item.layoutData[bundlePosition++] = iconBundle3;
            item.layoutData[bundlePosition++] = nameBundle3;
        }

        return item;
    }

    /**
     * Starts the contact details control
     * 
     * @param position the cursor position of the contact to open
     */
    private void openContactAtCursorIndex(int position) {
        // Tapping an empty slot in the last row gives an index at or past the count. That case
        // only logs and opens nothing.
        if (position >= mCursor.getCount()) {
            Dbg.w("No contact in cursor at position: " + position);
        } else {
            mCursor.moveToPosition(position);
            // The contact's _id is what the details control receives to identify the contact.
            int contactId = mCursor.getInt(mCursor
                    .getColumnIndexOrThrow("_id"));
            Intent intent = new Intent(mContext, PhoneBookDetailsControl.class);
            intent.putExtra(PhoneBookDetailsControl.EXTRA_CONTACT_ID, contactId);
            mControlManager.startControl(intent);
        }
    }
}
