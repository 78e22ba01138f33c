/*
 * Shows the whole phonebook as a list with one contact per row. When the shared cursor is ready,
 * onCursorReady sends the row count and the starting position. The host then asks for each row,
 * and createItem reads that cursor position and splits the display name at its first space into
 * two text fields. Each item carries the contact's _id as its list item id, and a tap passes that
 * id to the details control.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.phonebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

/**
 * Control for showing the phonebook
 */
public class PhoneBookListControl extends PhoneBookBaseControl {

	/**
	 * Creates an instance of the phonebook list control.
	 * 
	 * @param context
	 *            The context.
	 * @param hostAppPackageName
	 *            Package name of host application.
	 * @param controlManager
	 *            Control manager instance.
	 * @param intent
	 *            the intent used to start the control.
	 */
	public PhoneBookListControl(Context context, String hostAppPackageName,
			ControlManagerCostanza controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
	}

	@Override
	protected void onCursorReady() {
		Dbg.d("OnCursorReady");
		// A missing, closed or empty cursor shows the empty layout instead of a list.
		if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
			showLayout(R.layout.layout_phonebook_list, null);
			// Each cursor row is one list row, so the count is passed through unchanged.
			sendListCount(R.id.listView, mCursor.getCount());
			int startPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION,
                    0);
            Dbg.d("Cursor count: " + mCursor.getCount()
                    + " List position: " + startPosition);
            // A remembered position wins over the intent extra. The extra, which defaults to 0, is
            // used only when nothing is remembered.
            if (mLastKnownPosition != NO_POSITION_SET) {
                sendListPosition(R.id.listView, mLastKnownPosition);
            } else {
                sendListPosition(R.id.listView, startPosition);
            }
        } else {
            Dbg.d("Cursor returned no data");
            showEmptyLayout(R.string.top_bar_phonebook, R.string.no_contacts);
        }
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        Dbg.d("CallExtension: onRequestListItem() - position onReceive "
                + listItemPosition);
        // A value of -1 means there is no usable layout reference or position, so the request is
        // ignored.
        if (layoutReference != -1 && listItemPosition != -1) {

            if (layoutReference == R.id.listView) {

                ControlListItem item = createItem(listItemPosition);
                if (item != null) {
                    sendListItem(item);
                }
            }
        }
    }

    private ControlListItem createItem(int position) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = R.id.listView;
        item.dataXmlLayout = R.layout.list_item_phonebook_list;
        item.listItemPosition = position;

        // With no cursor, the item goes out with no layout data.
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            // Storing _id as the item id lets the click handler open the contact without going
            // back to the cursor.
            item.listItemId = mCursor.getInt(mCursor
                    .getColumnIndexOrThrow("_id"));
            // Set the name, split at the first space
            String name = mCursor.getString(mCursor
                    .getColumnIndexOrThrow("display_name"));
            // A null name becomes an empty string, so the split below cannot fail.
            if (name == null) {
                name = "";
            }
            String nameContinued = "";
            // For example, "Anna Maria Berg" gives "Anna" and "Maria Berg". The substring keeps
            // the space, so trim removes it. A name with no space leaves the continued part empty.
            int firstSpace = name.indexOf(" ");
            if (firstSpace != -1) {
                nameContinued = name.substring(firstSpace).trim();
                name = name.substring(0, firstSpace);
            }

            String thumbnail = mCursor.getString(mCursor
                    .getColumnIndexOrThrow("photo_thumb_uri"));
            Bundle iconBundle = new Bundle();
            iconBundle.putInt("layout_reference",
                    R.id.contact_icon);
            // Without a thumbnail, the icon bundle carries only its layout reference and no image.
            if (thumbnail != null) {
                byte[] contactPhoto = ContactDataHelper.getContactPhoto(
                        mContext, thumbnail);
                iconBundle.putByteArray("widget_image_data",
                        contactPhoto);
            }

            Bundle nameBundle = new Bundle();
            nameBundle.putInt("layout_reference",
                    R.id.contact_name);
            nameBundle.putString("text_from extension", name);

            Bundle nameContinuedBundle = new Bundle();
            nameContinuedBundle.putInt("layout_reference",
                    R.id.contact_continued);
            nameContinuedBundle.putString("text_from extension",
                    nameContinued);

            item.layoutData = new Bundle[3];
            item.layoutData[0] = iconBundle;
            item.layoutData[1] = nameBundle;
            item.layoutData[2] = nameContinuedBundle;
        }
        return item;
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType,
            int itemLayoutReference) {
        // Uses the _id stored in listItemId by createItem.
        Intent intent = new Intent(mContext, PhoneBookDetailsControl.class);
        intent.putExtra(PhoneBookDetailsControl.EXTRA_CONTACT_ID,
                listItem.listItemId);
        mControlManager.startControl(intent);
    }
}
