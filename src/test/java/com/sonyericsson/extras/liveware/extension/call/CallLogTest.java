/*
 * Drives the model-2 call log from the hub through WatchHost: it seeds contacts and call-log rows,
 * clicks and presses keys, and then reads back the layouts, list rows and menus the extension sent
 * as intents. The first test walks the list window and order, the highlight of an unread missed
 * call, the long-press menu, the options filter and the details screen, which marks the missed
 * call read off the test thread. The second test checks how rows whose number is empty or a
 * special negative string are titled. The helpers take the last PROCESS_LAYOUT and clear the sent
 * log, so each assertion sees only what the step just before it produced.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The model-2 call log, opened from the hub, and how it shows callers without a number.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * Stored as a contact in the first test, so its rows are titled by name.
     */
    private static final String ADA = "0701111111";

    /**
     * Never stored as a contact, so its rows are titled by the number itself.
     */
    private static final String STRANGER = "0702222222";

    private WatchHost mHost;

    /**
     * A ready SIM lets the call placed from the long-press menu pass the availability check.
     */
    @Before
    public void setUp() {
        mHost = new WatchHost(2);
        mHost.register();
        TelephonyManager tm = (TelephonyManager) mHost.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void callLogListFilterDetailsAndCallMenu() {
        long now = System.currentTimeMillis();
        mHost.addContact("Ada Lovelace", ADA, false);
        // Thirty days old, this row falls outside the four-week window and is not listed.
        mHost.addCall("0703333333", CallLog.Calls.INCOMING_TYPE,
                now - 30 * DateUtils.DAY_IN_MILLIS);
        // Row ids are kept so their NEW and IS_READ columns can be read back later.
        long missed = mHost.addCall(STRANGER, CallLog.Calls.MISSED_TYPE,
                now - 26 * DateUtils.DAY_IN_MILLIS);
        long outgoing = mHost.addCall(ADA, CallLog.Calls.OUTGOING_TYPE,
                now - DateUtils.HOUR_IN_MILLIS);
        mHost.startAndResume();

        // The last four weeks, newest first; the unread missed call is highlighted.
        mHost.click(R.id.btn_call_log, 0);
        // Two rows: the 26-day missed call and the one-hour outgoing call; the 30-day row is
        // dropped.
        assertEquals(2, mHost.last("LIST_COUNT").getIntExtra("list_count", -1));
        Parcelable[] rows = listRows();
        assertEquals(Arrays.asList("Ada Lovelace", STRANGER), titles(rows));
        // Only the unread missed row uses list_item_new.
        assertEquals(Arrays.asList(R.layout.list_item, R.layout.list_item_new), itemLayouts(rows));

        // Long press: call and message; call places the call and shows the in-call screen.
        mHost.clickListItem(R.id.listView, 0, 0, 1, R.id.contact_name);
        assertEquals(Arrays.asList(0, 1), menuIds());
        mHost.selectMenuItem(0);
        // The call leaves the phone as a started ACTION_CALL activity whose tel: URI carries the
        // row's number.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ADA, call.getDataString());
        assertEquals(R.layout.layout_in_call_no_hangup, layout());

        // Message opens the input engine.
        mHost.back();
        // Back from the in-call screen lands on the log list again; listRows asserts that and
        // clears the log.
        listRows();
        mHost.clickListItem(R.id.listView, 0, 0, 1, R.id.contact_name);
        mHost.selectMenuItem(1);
        assertEquals(R.layout.gallery_text_screen, layout());
        // Messaging stays on the watch and starts no activity on the phone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        mHost.back();
        listRows();

        // The options key offers the filters: missed calls only.
        mHost.key(1, 8);
        // Menu items 2 and 3 are the filters; item 2 keeps missed calls only.
        assertEquals(Arrays.asList(2, 3), menuIds());
        mHost.selectMenuItem(2);
        assertEquals(Arrays.asList(STRANGER), titles(listRows()));

        // Details of the filtered list's first row: the missed call, which gets marked read.
        mHost.clickListItem(R.id.listView, 0, 0, 0, R.id.contact_name);
        assertEquals(0, mHost.last("LIST_MOVE").getIntExtra("list_item_position", -1));
        assertEquals(R.layout.layout_log_details, layout());
        // The details screen is a gallery whose items are requested one at a time like list items.
        mHost.requestListItem(R.id.gallery, 0);
        Intent item = mHost.last("LIST_ITEM");
        assertEquals(R.layout.gallery_item_log_details, item.getIntExtra("data_xml_layout", -1));
        Parcelable[] data = item.getParcelableArrayExtra("layout_data");
        assertEquals(STRANGER, text(data, R.id.contact_number));
        // Without a matching contact the name line shows callerinfo_unknown and the number line
        // shows the raw number.
        assertEquals(mHost.getContext().getString(R.string.callerinfo_unknown),
                text(data, R.id.contact_name));
        // "0/1" means NEW 0 and IS_READ 1; the helper polls because the update happens off the
        // test thread.
        assertEquals("0/1", waitForRead(missed));
        // The outgoing row still reads NEW 1, IS_READ 0: only the opened missed entry is changed.
        assertEquals("1/0", readState(outgoing));

        // Back in the list the missed call is no longer highlighted.
        mHost.back();
        rows = listRows();
        // STRANGER's row is located by title so the check does not depend on its position in the
        // list.
        assertEquals(R.layout.list_item, itemLayouts(rows).get(titles(rows).indexOf(STRANGER))
                .intValue());
    }

    @Test
    public void callersWithoutNumberShowAsUnknown() {
        long now = System.currentTimeMillis();
        // A contact stored under a special number string is never matched to those callers.
        mHost.addContact("Minus Two", "-2", false);
        String[] numbers = { "-1", "-2", "-3", "", STRANGER };
        // Row i is (5 - i) hours old, so "-1" is the oldest at 5 h and STRANGER the newest at 1 h.
        for (int i = 0; i < numbers.length; i++) {
            mHost.addCall(numbers[i], CallLog.Calls.INCOMING_TYPE,
                    now - (numbers.length - i) * DateUtils.HOUR_IN_MILLIS);
        }
        mHost.startAndResume();
        mHost.click(R.id.btn_call_log, 0);

        String unknown = mHost.getContext().getString(R.string.callerinfo_unknown);
        // Newest first, STRANGER leads, then the four rows for "", "-3", "-2" and "-1", all shown
        // as unknown.
        assertEquals(Arrays.asList(STRANGER, unknown, unknown, unknown, unknown),
                titles(listRows()));
    }

    /**
     * Fails if no layout was sent, clears the log so the next read sees only newer intents, and
     * returns the layout id or -1.
     */
    private int layout() {
        Intent intent = mHost.last("PROCESS_LAYOUT");
        assertNotNull("no layout sent", intent);
        mHost.clearSent();
        return intent.getIntExtra("data_xml_layout", -1);
    }

    /** The rows embedded in the last call-log list layout. */
    private Parcelable[] listRows() {
        // Like layout(), this clears the sent log, so rows must be read once per layout sent.
        Intent intent = mHost.last("PROCESS_LAYOUT");
        assertNotNull("no layout sent", intent);
        assertEquals(R.layout.layout_log_list, intent.getIntExtra("data_xml_layout", -1));
        mHost.clearSent();
        return intent.getParcelableArrayExtra("layout_data");
    }

    /**
     * A row's title is the contact_name text in its nested layout_data, or null if the row has
     * none.
     */
    private static List<String> titles(Parcelable[] rows) {
        List<String> titles = new ArrayList<String>();
        for (Parcelable row : rows) {
            titles.add(text(((Bundle) row).getParcelableArray("layout_data"), R.id.contact_name));
        }
        return titles;
    }

    private static List<Integer> itemLayouts(Parcelable[] rows) {
        List<Integer> layouts = new ArrayList<Integer>();
        for (Parcelable row : rows) {
            layouts.add(((Bundle) row).getInt("data_xml_layout"));
        }
        return layouts;
    }

    /**
     * Returns the text of the first entry whose layout_reference matches; "text_from extension",
     * space included, is the key the intents use.
     */
    private static String text(Parcelable[] data, int reference) {
        for (Parcelable p : data) {
            Bundle b = (Bundle) p;
            if (b.getInt("layout_reference") == reference) {
                return b.getString("text_from extension");
            }
        }
        return null;
    }

    /**
     * Reads the ids of the last MENU_SHOW, so a menu must have been sent before it is called.
     */
    private List<Integer> menuIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Parcelable p : mHost.last("MENU_SHOW").getParcelableArrayExtra("menu_items")) {
            ids.add(((Bundle) p).getInt("menuItemId"));
        }
        return ids;
    }

    /** "new/is_read" of a call-log row. */
    private String readState(long id) {
        // Selects the NEW and IS_READ columns of the single row with this _id.
        Cursor c = mHost.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.NEW, CallLog.Calls.IS_READ }, "_id = ?",
                new String[] { Long.toString(id) }, null);
        try {
            c.moveToFirst();
            return c.getInt(0) + "/" + c.getInt(1);
        } finally {
            c.close();
        }
    }

    /** The details mark the entry read on a plain thread: waits up to two seconds for it. */
    private String waitForRead(long id) {
        String state = readState(id);
        // At most 40 polls 50 ms apart, about two seconds; the last state read is returned so a
        // timeout fails the caller's assertion.
        for (int i = 0; i < 40 && !"0/1".equals(state); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            state = readState(id);
        }
        return state;
    }
}
