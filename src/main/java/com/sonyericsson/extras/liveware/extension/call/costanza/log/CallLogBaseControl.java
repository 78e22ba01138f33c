/*
 * Base for call log controls: on start it queries the phone call log asynchronously for entries
 * from the last four weeks, optionally only missed calls, and keeps the result cursor for
 * subclasses. onQueryComplete stores the cursor and calls the onCursorReady hook, or shows an
 * empty layout when there are no rows; subclasses then read entries with getContactFromCursor and
 * can open the call and message menu with showCallMenu. mQueryHandler is non-null only while a
 * query is pending, which onResume uses to choose between reusing the cursor and starting over.
 * onStop closes the cursor and sets mStopped so a late result is discarded.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.log;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.costanza.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * Super class for call log controls
 */
public class CallLogBaseControl extends ManagedControlExtension {

    /**
     * Values sent as menuItemId; showCallMenu builds its entries with MENU_CALL and MENU_MESSAGE.
     */
    protected static final int MENU_CALL = 0;

    protected static final int MENU_MESSAGE = 1;

    protected static final int MENU_FILTER_BY_MISSED_CALL = 2;

    protected static final int MENU_FILTER_SHOW_ALL_CALLS = 3;

    /**
     * Set in onStart and cleared by onQueryComplete, so it is non-null only while a query is
     * pending.
     */
    protected CallLogQueryHandler mQueryHandler;

    /**
     * Intent extra read on each onStart; when true the query keeps only missed calls.
     */
    public static final String MISSED_FILTER_ACTIVE = "MISSED_FILTER_ACTIVE";

    protected boolean mMissedFilterActive;

    /**
     * Call type of incoming calls that were rejected, shown as incoming.
     */
    private static final int LG_INCOMING_BUT_REJECTED = 10;

    /**
     * Cursor of the last accepted query result, owned by this control: closed and cleared in
     * onStop, and closed when a newer result replaces it.
     */
    protected Cursor mCursor;

    /**
     * Set by onStop and cleared by onStart. A query result that arrives in between is closed.
     */
    private boolean mStopped;

    public static final String EXTRA_INITIAL_POSITION = "EXTRA_INITIAL_POSITION";

    protected static final int NO_POSITION_SET = -1;

    /**
     * Last list position the user selected, or -1 until one is; onPause writes it into the intent
     * as EXTRA_INITIAL_POSITION.
     */
    protected int mLastKnownPosition = NO_POSITION_SET;

    protected boolean mMenuShowing;

    /**
     * @param context
     * @param hostAppPackageName
     * @param controlManager
     * @param intent
     */
    public CallLogBaseControl(final Context context, final String hostAppPackageName,
            final ControlManagerCostanza controlManager, final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
    }

    @Override
    public void onStart() {
        Dbg.d("CallLogControl.onStart()");
        super.onStart();
        // Cleared before the new query starts so that its result is accepted by onQueryComplete.
        mStopped = false;
        mMissedFilterActive = getIntent().getBooleanExtra(MISSED_FILTER_ACTIVE, false);
        // A new handler on each start; it runs the query off the calling thread and delivers the
        // cursor to onQueryComplete on the thread that created it.
        mQueryHandler = new CallLogQueryHandler(mContext.getContentResolver(), this);
        mQueryHandler.startQuery();
    }

    @Override
    public void onResume() {
        Dbg.d("CallExtension: onResume");
        // No pending query: an open cursor is handed to onCursorReady again, otherwise, for
        // example after onStop closed it, onStart runs the query anew. While a query is pending
        // nothing happens here, since its completion calls onCursorReady.
        if (mQueryHandler == null) {
            if (mCursor != null && !mCursor.isClosed()) {
                onCursorReady();
            } else {
                onStart();
            }
        }
    }

    @Override
    public void onStop() {
        Dbg.d("CallLogControl.onStop()");
        mStopped = true;
        // Releases the cursor while the control is stopped; a later onResume with no pending query
        // then sees null and queries again.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        super.onListItemSelected(listItem);
        // Remembered so onPause can save where the user was in the list.
        mLastKnownPosition = listItem.listItemPosition;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a real selection is written; at -1 any earlier value of the extra stays in the
        // intent.
        if (mLastKnownPosition != NO_POSITION_SET) {
            getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);
        }
    }

    /**
     * Called when the cursor is open and ready
     */
    protected void onCursorReady() {
    }

    /**
     * Reads the row at position and returns its contact with icon, call type, timestamp and
     * relative time filled in, or null when the cursor is missing or closed or position is not
     * below the row count. The cursor is moved as a side effect. Contacts come from a cache keyed
     * by number, so two rows with the same number share one object and each call overwrites its
     * type, icon and times with the row just read.
     */
    protected CallLogContact getContactFromCursor(int position) {
        CallLogContact callLogContact = null;
        if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
            String number = mCursor.getString(mCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
            int callType = mCursor.getInt(mCursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
            long callDate = mCursor.getLong(mCursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
            long id = mCursor.getLong(mCursor.getColumnIndexOrThrow(CallLog.Calls._ID));
            String callTypeLogString = "";
            long startTime = System.currentTimeMillis();
            // Timed only for the debug log; a cache miss runs a contacts lookup inside this call.
            callLogContact = CallLogContact.getInstance(mContext, number);
            long timeTaken = System.currentTimeMillis() - startTime;
            Dbg.d("Got call log contact in: " + timeTaken);
            // Picks the list icon from the call type, with rejected type 10 shown as incoming. An
            // unknown type only logs an error, so the contact keeps whatever icon it already had,
            // 0 for a new object.
            switch (callType) {
                case CallLog.Calls.INCOMING_TYPE:
                    callLogContact.setIconBitmapId(R.drawable.call_incomingcall_icon);
                    callTypeLogString = "INCOMI";
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    callLogContact.setIconBitmapId(R.drawable.call_outgoingcall_icon);
                    callTypeLogString = "OUTCOM";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    callLogContact.setIconBitmapId(R.drawable.call_missedcall_icon);
                    callTypeLogString = "MISSED";
                    break;
                case LG_INCOMING_BUT_REJECTED:
                    callLogContact.setIconBitmapId(R.drawable.call_incomingcall_icon);
                    callTypeLogString = "INCOMI";
                    break;
                default:
                    Dbg.e("Unknown call type:" + callType);
                    break;
            }
            Dbg.d(id + " " + callTypeLogString + " " + number + " " + callDate + " "
                    + ExtensionUtils.getFormattedTime(callDate));
            callLogContact.setCallType(callType);
            callLogContact.setTimestamp(callDate);
            // Relative text for display, while the raw milliseconds stay in the timestamp.
            callLogContact.setDisplayTime(CostanzaDateUtils.getFormattedRelativeTime(callDate));

        } else {
            Dbg.e("Can't open contact");
        }
        return callLogContact;
    }

    /**
     * Show a native menu with a voice call and SMS available.
     */
    protected void showCallMenu(String phoneNumber) {
        // Builds two menu entries, call and message, each a bundle with menuItemId and a
        // menuItemIcon resource URI. The call icon turns inactive only when a non-empty number
        // fails the availability check: a result other than CALL_OK gives
        // actions_call_inactiveicon, while an empty number keeps the active icon. The message icon
        // never changes.
        mMenuShowing = true;
        Bundle menuCall = new Bundle();
        boolean callAvailable = true;
        if (!TextUtils.isEmpty(phoneNumber)) {
            CallHandlingBaseControl.CallAvailability availability = CostanzaPhoneUtils.checkCallAvailability(mContext,
                    phoneNumber);
            callAvailable = (availability == CallHandlingBaseControl.CallAvailability.CALL_OK);
        }
        int callIcon = callAvailable ? R.drawable.actions_call_icon
                : R.drawable.actions_call_inactiveicon;
        menuCall.putInt("menuItemId", MENU_CALL);
        menuCall.putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, callIcon));
        Bundle menuMsg = new Bundle();
        menuMsg.putInt("menuItemId", MENU_MESSAGE);
        menuMsg.putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, R.drawable.actions_message));
        Bundle[] bundleArray = new Bundle[] {
                menuCall, menuMsg
        };
        showMenu(bundleArray);
    }

    /**
     * Show empty view in the call list when call log is empty.
     */
    protected void showEmptyCallLog() {
        showLayout(R.layout.layout_empty, null);
    }

    /**
     * Query handler
     */
    protected class CallLogQueryHandler extends AsyncQueryHandler {

        /**
         * Standard constructor
         *
         * @param resolver Resolver used when reading the data
         * @param callLogControlItem The control that started the query
         */
        @SuppressLint("HandlerLeak")
        public CallLogQueryHandler(ContentResolver resolver, CallLogBaseControl callLogControlItem) {
            super(resolver);
        }

        /**
         * Get the cut-off date for our query
         *
         * @return The date
         */
        public Date getCutoffDate() {
            // Midnight today moved back four weeks: called at 15:30 on some day, it returns 00:00
            // on the same weekday 28 days earlier. The millisecond field is left as it was, so the
            // value carries the current milliseconds.
            Calendar cal = Calendar.getInstance();
            // remove all time from date (i.e. set to midnight)
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // we're interested in entries up to four weeks old
            cal.add(Calendar.WEEK_OF_YEAR, -4);
            return cal.getTime();
        }

        /**
         * Start a query for all call log fields
         */
        @SuppressLint("InlinedApi")
        void startQuery() {
            // The call date column holds epoch milliseconds: a cutoff of 1000 gives "date > 1000",
            // and with the filter on "date > 1000 AND type = 3", 3 being
            // CallLog.Calls.MISSED_TYPE.
            String whereClause = CallLog.Calls.DATE + " > " + getCutoffDate().getTime();
            if(mMissedFilterActive){
                whereClause += " AND " + CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
            }
            String[] projection = new String[] {
                    CallLog.Calls._ID,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.DATE,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.NEW,
                    CallLog.Calls.IS_READ,
                    CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.CACHED_NUMBER_LABEL,
                    CallLog.Calls.CACHED_NUMBER_TYPE

            };
            // Token 0 and a null cookie, since onQueryComplete checks neither; rows come sorted by
            // _ID descending, highest id first.
            startQuery(0, null, CallLog.Calls.CONTENT_URI,
                    projection, whereClause, null,
                    CallLog.Calls._ID + " " + "desc");
        }

        @SuppressLint("NewApi")
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Dbg.d("onQueryComplete");
            if (mStopped) {
                // Arrived after onStop: closed, neither kept nor shown.
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // An earlier result, such as the list before a filter change, is closed when replaced.
            if (mCursor != null && mCursor != cursor) {
                mCursor.close();
            }
            // The new cursor is kept even when it has no rows, so a later onResume with it still
            // open passes it to onCursorReady.
            mCursor = cursor;
            // Only a non-null, open cursor with at least one row reaches onCursorReady, already
            // moved to its first row; a null or empty result shows the empty layout instead.
            if (mCursor != null && !mCursor.isClosed()
                    && mCursor.getCount() > 0) {
                Dbg.d("cursor.getCount() " + mCursor.getCount());
                mCursor.moveToFirst();
                onCursorReady();

            } else {
                Dbg.e("Call log query return null");
                showEmptyCallLog();
            }
            // Marks the query as done, which onResume checks before reusing mCursor.
            mQueryHandler = null;
        }
    }
}
