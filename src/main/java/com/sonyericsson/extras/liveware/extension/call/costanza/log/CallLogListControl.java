/*
 * Shows the call log as a scrolling list that can be filtered to missed calls only. When the
 * cursor is ready, up to ten items are built into the initial layout starting at the start
 * position, then the count is sent and the list is scrolled if needed. The host fetches the
 * remaining items through onRequestListItem. A short click opens CallLogDetailsControl at that
 * position, carrying the missed-call flag. A long click records the position, starts a snooze
 * window and opens the call menu. Key code 8 opens the filter menu. Menu choices either act on the
 * long-clicked contact or re-query through updateList with the filter changed.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.log;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

/**
 * The Call Log List Control
 */
public class CallLogListControl extends CallLogBaseControl {

	/**
	 * For this long after a long click, short clicks are ignored. Example: long click at 5000 ms
	 * and short click at 5600 ms gives 600 < 1000, so the details view is not opened.
	 */
	private static final long LIST_PRESS_SNOOZE_TIME = 1000L;
	/**
	 * Position of the last long-clicked item, or -1 before any. onMenuItemSelected uses it to find
	 * the contact.
	 */
	private int mSelectedContactPosition = -1;
	/**
	 * Starts at 0, so the first short click is far past the snooze window.
	 */
	private long mListClickSnoozeTimer;
	public final static int SMARTWATCH_2_API_LEVEL = 2;
	/**
	 * Upper bound on how many items are built into the initial layout.
	 */
	private static final int NUMBER_OF_INITIAL_ITEMS = 10;
	
	public CallLogListControl(Context context, String hostAppPackageName,
			ControlManagerCostanza controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
	}

	/**
	 * A null, closed or empty cursor shows the empty call-log view and sends no layout, count or
	 * position.
	 */
	@Override
	protected void onCursorReady() {
        Dbg.d("OnCursorReady");
		if(mCursor == null || mCursor.isClosed() || mCursor.getCount() <= 0){
			showEmptyCallLog();
			return;
		}
		
		int initialPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION, 0);
		int count = mCursor.getCount();

		// Start with showing last known position if any
		if(mLastKnownPosition != NO_POSITION_SET){
			initialPosition = mLastKnownPosition;
		}

		Bundle[] listBundle = getListBundle(mCursor,initialPosition, count);
		showLayout(R.layout.layout_log_list, listBundle);

		sendListCount(R.id.listView, count);
        Dbg.d("Cursor count: " + count + " List position: " + initialPosition);

		// Update position if start position is not 0
		if (initialPosition != 0) {
            sendListPosition(R.id.listView, initialPosition);
		}
	}
	
    /**
     * Builds min(10, count - initialPosition) consecutive items starting at initialPosition.
     * Example: count 25 and start 20 gives 5 items, for positions 20 to 24; start 3 gives 10
     * items, for positions 3 to 12. The id and position keys are only added when they are not -1.
     * Layout data is only added when present and non-empty, since createItem leaves it unset when
     * no contact is found.
     */
    private Bundle[] getListBundle(Cursor cursor, int initialPosition, int count) {
        int numberOfItems = Math.min(NUMBER_OF_INITIAL_ITEMS, count - initialPosition);
        Bundle[] bundleArray = new Bundle[numberOfItems];
        int i = initialPosition;
        for (int j = 0; j < bundleArray.length; j++, i++) {
            ControlListItem listItem = createItem(i);
            Bundle listItemLayout = new Bundle();
            listItemLayout.putInt("layout_reference", listItem.layoutReference);
            listItemLayout.putInt("data_xml_layout", listItem.dataXmlLayout);

            if (listItem.listItemId != -1) {
                listItemLayout.putInt("list_item_id", listItem.listItemId);
            }
            if (listItem.listItemPosition != -1) {
                listItemLayout.putInt("list_item_position",
                        listItem.listItemPosition);
            }
            if (listItem.layoutData != null && listItem.layoutData.length > 0) {
                listItemLayout.putParcelableArray(
                        "layout_data", listItem.layoutData);
            }

            bundleArray[j] = listItemLayout;
        }
        return bundleArray;
    }

	/**
	 * Same filtering as the details control, but for the list view.
	 */
	@Override
	public void onRequestListItem(final int layoutReference, final int listItemPosition) {
	    Dbg.d("CallExtension: onRequestListItem() - position onReceive " + listItemPosition);
	    if (layoutReference != -1 && listItemPosition != -1) {
            if (layoutReference == R.id.listView) {
	            ControlListItem listItem = createItem(listItemPosition);
	            if (listItem != null) {
	                sendListItem(listItem);
	            }
	        }
	    }
	}

	/**
	 * Click type 0 is a short click; every other type is handled as a long click.
	 */
	@Override
	public void onListItemClick(final ControlListItem listItem, final int clickType, final int itemLayoutReference) {
	    Dbg.d("CallExtension: Item clicked. Position " + listItem.listItemPosition + ", layoutReference " + itemLayoutReference + 
                ". Type was: " + (clickType == 0 ? "SHORT" : "LONG"));

		boolean snoozing = System.currentTimeMillis() - mListClickSnoozeTimer < LIST_PRESS_SNOOZE_TIME;

		if (clickType == 0) {
		    if (!snoozing) {

                // The details control receives the clicked position and the current filter flag,
                // so it can show the same filtered set.
                Intent intent = new Intent(mContext, CallLogDetailsControl.class);
                intent.putExtra(EXTRA_INITIAL_POSITION, listItem.listItemPosition);
                intent.putExtra(MISSED_FILTER_ACTIVE, mMissedFilterActive);
                mControlManager.startControl(intent);
            }

		} else {
			// Restarting the timer opens the snooze window that the short-click branch checks.
			mListClickSnoozeTimer = System.currentTimeMillis();
			mSelectedContactPosition  = listItem.listItemPosition;
			//Get the currently selected item's phone number
			String phoneNumber = null;
			if(mSelectedContactPosition != -1){
                CallLogContact callLogContact = getContactFromCursor(mSelectedContactPosition);
                if(callLogContact != null){
                    phoneNumber = callLogContact.getDisplayPhoneNumber();
                }
            }
			showCallMenu(phoneNumber);
		}
	}

	@Override
	public void onKey(final int action, final int keyCode, final long timeStamp) {
	    Dbg.d("CallExtension: onKey()");
		// Filter out key down events. We are only interested in key up ones.
		if (action == 1) {
			if (keyCode == 8) {
				showFilterMenu();
			}
		}
	}

	/**
	 * The contact comes from the long-clicked position, so call and message do nothing useful
	 * until a long click has set it. The two filter choices only re-query when they change the
	 * current state; choosing the filter already in effect does nothing.
	 */
	@Override
	public void onMenuItemSelected(final int menuItem) {
	    Dbg.d("onMenuItemSelected() - menu item " + menuItem);
		mMenuShowing = false;
		CallLogContact callLogContact = null;
		if(mSelectedContactPosition != -1){
			callLogContact = getContactFromCursor(mSelectedContactPosition);
		}
		switch (menuItem) {

		    case MENU_CALL: {
	            if(callLogContact != null) {
	                CostanzaPhoneUtils.callNumber(mContext, mControlManager, callLogContact.getDisplayPhoneNumber());
	            }
	            break;
	        }

	        case MENU_MESSAGE: {
	            if(callLogContact != null) {
	                CostanzaPhoneUtils.openInputEngine(mContext, mHostAppPackageName, mControlManager, callLogContact.getDisplayPhoneNumber());
	            } else {
	                Dbg.d("No contact to send message to");
	            }
	            break;
	        }

		    case MENU_FILTER_BY_MISSED_CALL: {
		    	//Missed calls item was chosen
		    	if(!mMissedFilterActive){
		    		updateList(true);
		    	}
		    	break;
		    }
		    	
	        case MENU_FILTER_SHOW_ALL_CALLS: {
	        	//All calls item was chosen
	        	if(mMissedFilterActive){
	        		updateList(false);
	        	}
	        	break;
	        }

		    default: {
	            break;
	        }
		}
	}

	/**
	 * The query handler is created on first use. The display is cleared and the filter flag is
	 * updated before the new query starts.
	 */
	private void updateList(boolean showMissedOnly) {
        Dbg.d("Update list called");
		if(mQueryHandler == null){
			mQueryHandler = new CallLogQueryHandler(mContext.getContentResolver(), this);
		}
		clearDisplay();
		mMissedFilterActive = showMissedOnly;
		mQueryHandler.startQuery();
	}
	
	/**
	 * When the missed filter is on, the missed-call item gets its inactive drawable and the
	 * all-calls item its plain one; when it is off, the reverse. The menu is flagged as showing
	 * before it is sent.
	 */
	protected void showFilterMenu(){
		mMenuShowing = true;
		int missedCallIcon = R.drawable.actions_missed_call;
		
		if(mMissedFilterActive){
			missedCallIcon = R.drawable.actions_missed_call_inactive;
		}
		
		Bundle missedCallOption = new Bundle();
		missedCallOption.putInt("menuItemId", MENU_FILTER_BY_MISSED_CALL);
		missedCallOption.putString("menuItemIcon",
					ExtensionUtils.getUriString(mContext, missedCallIcon));
		
		int allCallsIcon = R.drawable.actions_call_log_inactive;
		
		if(mMissedFilterActive){
			allCallsIcon = R.drawable.actions_call_log;
		}
		Bundle  allCallsOption= new Bundle();
		allCallsOption.putInt("menuItemId", MENU_FILTER_SHOW_ALL_CALLS);
		allCallsOption.putString("menuItemIcon",
				ExtensionUtils.getUriString(mContext, allCallsIcon));
		Bundle[] menuItems = new Bundle[2];
		menuItems[0] = missedCallOption;
		menuItems[1] = allCallsOption;
		
		showMenu(menuItems);
	}

	/**
	 * If no contact is found, the item keeps only its reference, id and position, with no data
	 * layout or bundles. Unlike the details view, an empty name falls back to the phone number
	 * here.
	 */
	private ControlListItem createItem(final int position){
	    ControlListItem listItem = new ControlListItem();
	    listItem.layoutReference = R.id.listView;
        listItem.listItemId = position;
        listItem.listItemPosition = position;

        // Get data at position and fill bundles for list item.
        final CallLogContact callLogContact = getContactFromCursor(position);

        if(callLogContact != null){
            // NEW is read from the cursor's current row, so the cursor must still be on this
            // position after getContactFromCursor. Only a missed call whose NEW value is 1 gets
            // the highlighted layout.
            int read = mCursor.getInt(mCursor
        			.getColumnIndexOrThrow(CallLog.Calls.NEW));
        		if(read == 1 && callLogContact.getCallType() == Calls.MISSED_TYPE){
        			//This is not read
        			listItem.dataXmlLayout = R.layout.list_item_new;
        		} else {
        			listItem.dataXmlLayout = R.layout.list_item;
        		}

        		Bundle iconBundle = new Bundle();
        		iconBundle.putInt("layout_reference", R.id.notificationIcon);
        		iconBundle.putString("data_uri",
        				ExtensionUtils.getUriString(mContext, callLogContact.getIconBitmapId()));

        		Bundle contactNameBundle = new Bundle();
        		contactNameBundle.putInt("layout_reference", R.id.contact_name);
        		if(!TextUtils.isEmpty(callLogContact.getName())){
        			contactNameBundle.putString("text_from extension", callLogContact.getName());
        		} else {
        			contactNameBundle.putString("text_from extension", callLogContact.getDisplayPhoneNumber());
        		}

        		Bundle contactNumberLabelBundle = new Bundle();
        		contactNumberLabelBundle.putInt("layout_reference", R.id.contact_number_label);
        		contactNumberLabelBundle.putString("text_from extension", callLogContact.getLabel());

        		Bundle contactTimeBundle = new Bundle();
        		contactTimeBundle.putInt("layout_reference", R.id.contact_time);
        		contactTimeBundle.putString("text_from extension",
        				callLogContact.getDisplayTime());

        		
        		// Create array of bundles for list item.
                int bundlesCreated = 0;
                listItem.layoutData = new Bundle[4];
        		listItem.layoutData[bundlesCreated++] = iconBundle;
        		listItem.layoutData[bundlesCreated++] = contactNameBundle;
                listItem.layoutData[bundlesCreated++] = contactNumberLabelBundle;
        		listItem.layoutData[bundlesCreated++] = contactTimeBundle;
        }
        
        return listItem;
	}
}
