/*
 * Shows one call-log entry per page in a gallery, paging through the cursor that the base class
 * loads. When the cursor is ready, onCursorReady shows the layout, sends the entry count and
 * scrolls to the last viewed entry or to the intent's start position. The host then asks for each
 * page through onRequestListItem, which createItem builds. mLastKnownPosition, a base-class field
 * also set here on first load, decides which entry the call menu, the menu actions and
 * markCurrentlyDisplayingAsRead act on. Showing an entry marks its row read in the system call log
 * on a background thread.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.costanza.phonebook.ContactDataHelper;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

/**
 * The CallLog Details Control
 */
class CallLogDetailsControl extends CallLogBaseControl {

	public CallLogDetailsControl(Context context, String hostAppPackageName,
			ControlManagerCostanza controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
	}

	/**
	 * Only requests for the gallery are answered; a -1 layout or position is ignored, and so is
	 * any other layout reference.
	 */
	@Override
	public void onRequestListItem(final int layoutReference, final int listItemPosition) {
		Dbg.d("onRequestListItem() - position " + listItemPosition);
		if (layoutReference != -1 && listItemPosition != -1) {
			if (layoutReference == R.id.gallery) {
				ControlListItem listItem = createItem(listItemPosition);
				if (listItem != null) {
					sendListItem(listItem);
				}
			}
		}
	}

	@Override
	public void onKey(final int action, final int keyCode, final long timeStamp) {
	    Dbg.v("onKey()");
		// Filter out key down events. We are only interested in key up ones.
        if (action == 1) {
            // Key code 8 opens the call menu for the entry currently shown; if no contact is found
            // at that position, the menu gets a null number.
            if (keyCode == 8) {
                CallLogContact callLogContact = getContactFromCursor(mLastKnownPosition);
                String displayPhoneNumber = null;
                if(callLogContact != null){
                    displayPhoneNumber = callLogContact.getDisplayPhoneNumber();
                }
                showCallMenu(displayPhoneNumber);
			}
		}
	}

	/**
	 * The base class handles the selection first, then the entry at mLastKnownPosition is marked
	 * read.
	 */
	@Override
	public void onListItemSelected(final ControlListItem listItem) {
		super.onListItemSelected(listItem);
		markCurrentlyDisplayingAsRead();
	}

	@Override
    public void onMenuItemSelected(final int menuItem) {
	    Dbg.d("onMenuItemSelected() - menu item " + menuItem);
		// The menu is treated as closed for every item, including unknown ones and the early
		// return below.
		mMenuShowing = false;
		CallLogContact contact = getContactFromCursor(mLastKnownPosition);
		// With no contact at that position there is no number to call or message.
		if (contact == null) {
			return;
		}
		switch (menuItem) {
			case MENU_CALL: {
				// Storing the position in this control's intent lets a load that reads the start
				// position from the intent come back to the entry that was called.
				getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);
                CostanzaPhoneUtils.callNumber(mContext, mControlManager, contact.getDisplayPhoneNumber());
				break;
			}

			case MENU_MESSAGE: {
                CostanzaPhoneUtils.openInputEngine(mContext, mHostAppPackageName, mControlManager, contact.getDisplayPhoneNumber());
				break;
			}

			default: {
				break;
			}
		}
	}

	/**
	 * The base class runs first, then the layout is shown with no initial bundles, because every
	 * page is sent later on request.
	 */
	@Override
	protected void onCursorReady() {
	    super.onCursorReady();
	    showLayout(R.layout.layout_log_details, null);
	    sendListCount(R.id.gallery, mCursor.getCount());
        // Defaults to the first entry when the intent carries no start position.
        int startPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION, 0);
        Dbg.d("Cursor count: " + mCursor.getCount() + " List position: " + startPosition);
        // On the first load mLastKnownPosition is -1, so the intent's start position is used and
        // that entry is marked read. Later reloads keep the last viewed entry and do not mark it
        // again.
        if(mLastKnownPosition != NO_POSITION_SET){
            Dbg.v("Send List position: mLastKnownPosition " + mLastKnownPosition);
            sendListPosition(R.id.gallery, mLastKnownPosition);
        } else {
            mLastKnownPosition = startPosition;
            Dbg.v("Send List position: startPosition " + startPosition);
            sendListPosition(R.id.gallery, startPosition);
            markCurrentlyDisplayingAsRead();
        }
	}

	/**
	 * Builds one gallery page with seven bundles, each tied to a view by its layout reference. The
	 * item id and position are both the cursor position. An empty name shows the unknown-caller
	 * string. The entry's timestamp is shown twice: once as a short time and once as a full date,
	 * both from CostanzaDateUtils. The build time is logged.
	 */
	private ControlListItem createItem(final int position){
        ControlListItem listItem = new ControlListItem();
        final long startTime = System.currentTimeMillis();
        listItem.layoutReference = R.id.gallery;
        listItem.dataXmlLayout = R.layout.gallery_item_log_details;
        listItem.listItemId = position;
        listItem.listItemPosition = position;
    
        // Get data at position and fill bundles for list item.
        final CallLogContact callLogContact = getContactFromCursor(position);
    
        Bundle contactNameBundle = new Bundle();
        contactNameBundle.putInt("layout_reference", R.id.contact_name);
        if(!TextUtils.isEmpty(callLogContact.getName())){
            contactNameBundle.putString("text_from extension", callLogContact.getName());
        } else {
            contactNameBundle.putString("text_from extension", mContext.getString(R.string.callerinfo_unknown));
        }
    
        Bundle imageBundle = new Bundle();
        imageBundle.putInt("layout_reference", R.id.contact_icon);
        // A contact with a thumbnail sends the photo as raw bytes; without one, the default
        // picture is sent as a resource URI instead.
        final String uriFromContact = callLogContact.getThumbnail(); 
        if (uriFromContact != null) {
            Dbg.d("Uri from Contact: " + callLogContact.getName() + " : " + uriFromContact);
            byte[] picture = ContactDataHelper.getContactPhoto(mContext, uriFromContact);
            imageBundle.putByteArray("widget_image_data", picture);
        } else {
            imageBundle.putString("data_uri", 
                    ExtensionUtils.getUriString(mContext, R.drawable.default_userpic_bg_costanza));
        }
    
        Bundle callIconBundle = new Bundle();
        callIconBundle.putInt("layout_reference", R.id.call_type_icon);
        callIconBundle.putString("data_uri",
                ExtensionUtils.getUriString(mContext, callLogContact.getIconBitmapId()));
    
        Bundle contactNumberLabelBundle = new Bundle();
        contactNumberLabelBundle.putInt("layout_reference", R.id.contact_number_label);
        contactNumberLabelBundle.putString("text_from extension", callLogContact.getLabel());
    
        Bundle contactNumberBundle = new Bundle();
        contactNumberBundle.putInt("layout_reference", R.id.contact_number);
        contactNumberBundle.putString("text_from extension", callLogContact.getDisplayPhoneNumber());
    
        Bundle contactTimeBundle = new Bundle();
        contactTimeBundle.putInt("layout_reference", R.id.contact_time);
        contactTimeBundle.putString("text_from extension",
                CostanzaDateUtils.getFormattedFullTime(callLogContact.getTimestamp()));
    
        Bundle contactDateBundle = new Bundle();
        contactDateBundle.putInt("layout_reference", R.id.contact_date);
        contactDateBundle.putString("text_from extension",
                CostanzaDateUtils.getFormattedFullDate(callLogContact.getTimestamp()));
    
        // Create array of bundles for list item.
        listItem.layoutData = new Bundle[7];
        listItem.layoutData[0] = imageBundle;
        listItem.layoutData[1] = callIconBundle;
        listItem.layoutData[2] = contactNameBundle;
        listItem.layoutData[3] = contactNumberLabelBundle;
        listItem.layoutData[4] = contactNumberBundle;
        listItem.layoutData[5] = contactTimeBundle;
        listItem.layoutData[6] = contactDateBundle;
    
        final long totalTime = System.currentTimeMillis() - startTime;
        Dbg.d("Contact created, time taken: " + totalTime);
        return listItem;
    }
	
	/**
	 * Reads the call-log _ID at mLastKnownPosition. It then puts the cursor back on the row it was
	 * on before, so other code reading the cursor is not moved by this lookup.
	 */
	private void markCurrentlyDisplayingAsRead() {
	    int cursorPosition = mCursor.getPosition();
        mCursor.moveToPosition(this.mLastKnownPosition);
        final long callLogEntryId = mCursor
                .getLong(mCursor
                        .getColumnIndexOrThrow(CallLog.Calls._ID));
        mCursor.moveToPosition(cursorPosition);
        
	    // The content-resolver write runs on its own thread, off the caller's thread. It sets NEW
	    // to 0 and IS_READ to 1 for the single row with that _ID, and the number of updated rows
	    // is only logged.
	    Thread updateThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                ContentValues updateValues = new ContentValues();
                updateValues.put(Calls.NEW, 0);
                updateValues.put(Calls.IS_READ, 1);
                int rowsUpdated = mContext.getContentResolver().update(Calls.CONTENT_URI, updateValues, "_ID = " + callLogEntryId, null);
                Dbg.d("Log updated:" + rowsUpdated);
                
            }
        });
	    updateThread.start();
	}

}
