/*
 * Tests the phonebook screens of a model-2 watch, opened from the hub's phonebook or favourites
 * button. Each test adds contacts through the simulated host, opens the hub, clicks a button and
 * reads the last messages sent for each kind. The static helpers (the button table, openFromHub,
 * text and listPositionAfter) are shared with QuickSelectTest. The default locale is saved per
 * instance and restored after each test, because the Japanese test switches it, which changes the
 * quick select from dynamic to fixed.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The phonebook of a model-2 watch, opened from the hub's phonebook and favourites buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    /**
     * The nine quick select buttons in screen order; index i holds button i + 1, which is the
     * order QuickSelectTest walks them in.
     */
    static final int[] BUTTONS = {
            R.id.btn_quickselect_1, R.id.btn_quickselect_2, R.id.btn_quickselect_3,
            R.id.btn_quickselect_4, R.id.btn_quickselect_5, R.id.btn_quickselect_6,
            R.id.btn_quickselect_7, R.id.btn_quickselect_8, R.id.btn_quickselect_9
    };

    /**
     * Captured when the instance is built, before a test body can set Japanese, so tearDown puts
     * back the locale the run started with.
     */
    private final Locale mLocale = Locale.getDefault();

    private WatchHost mHost;

    @Before
    public void setUp() {
        mHost = new WatchHost(2);
        mHost.register();
    }

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide, so without this the tests that follow would still see
        // Japanese and get the fixed quick select.
        Locale.setDefault(mLocale);
    }

    /** Starts the hub and clicks one of its buttons. */
    static void openFromHub(WatchHost host, int button) {
        // The hub is started and the sent list cleared before the click, so last() afterwards only
        // sees the screen the button opened.
        host.startAndResume();
        host.clearSent();
        host.click(button, 0);
    }

    /** The text a layout_data array (of a PROCESS_LAYOUT or LIST_ITEM) gives a view, or null. */
    static String text(Intent intent, int reference) {
        for (Parcelable p : intent.getParcelableArrayExtra("layout_data")) {
            Bundle b = (Bundle) p;
            // Null entries in the array are skipped instead of being read.
            if (b != null && b.getInt("layout_reference") == reference) {
                return b.getString("text_from extension");
            }
        }
        return null;
    }

    /** Clicks a quick select button; returns the position the list opens at. */
    static int listPositionAfter(WatchHost host, int button) {
        host.clearSent();
        host.click(button, 0);
        assertEquals(R.layout.layout_phonebook_list, host.lastLayout());
        // Returns the LIST_MOVE position, or -1 if that message carries no position.
        return host.last("LIST_MOVE").getIntExtra("list_item_position", -1);
    }

    @Test
    public void dynamicQuickSelectGroupsLettersAndOpensTheListAtAButton() {
        // Nine letters: one a button. The list is sorted by name, so E's first contact is row 6.
        for (String name : new String[] { "Adam", "Alma", "Bert", "Cleo", "Dirk", "Dora", "Eli",
                "Finn", "Gus", "Hugo", "Ivan" }) {
            mHost.addContact(name, "0701", false);
        }
        openFromHub(mHost, R.id.btn_phonebook);
        Intent quickSelect = mHost.last("PROCESS_LAYOUT");
        assertEquals(R.layout.layout_phonebook_quickselect, mHost.lastLayout());
        assertEquals("A", text(quickSelect, R.id.btn_quickselect_1));
        assertEquals("E", text(quickSelect, R.id.btn_quickselect_5));
        assertEquals("I", text(quickSelect, R.id.btn_quickselect_9));

        assertEquals(6, listPositionAfter(mHost, R.id.btn_quickselect_5));
        // The count covers all eleven contacts, not just E's: the button opens the whole list,
        // moved to E's first row.
        assertEquals(11, mHost.last("LIST_COUNT").getIntExtra("list_count", -1));
        mHost.requestListItem(R.id.listView, 6);
        assertEquals("Eli", text(mHost.last("LIST_ITEM"), R.id.contact_name));
    }

    @Test
    public void noContactsShowsTheEmptyScreenAndFewerThanNineLettersOpenTheList() {
        // With no contacts the phonebook button shows layout_empty, with a header and an empty
        // text, instead of a quick select.
        openFromHub(mHost, R.id.btn_phonebook);
        Intent empty = mHost.last("PROCESS_LAYOUT");
        assertEquals(R.layout.layout_empty, mHost.lastLayout());
        assertEquals("Phonebook", text(empty, R.id.header_text));
        assertEquals("No contacts", text(empty, R.id.empty_text));

        mHost.back();
        // Eight names start with eight letters, A to H, fewer than the nine buttons, so the click
        // opens the list directly.
        for (String name : new String[] { "Anna Maria Smith", "Bo", "Cid", "Dag", "Eva", "Fay",
                "Gil", "Hal" }) {
            mHost.addContact(name, "0701", false);
        }
        mHost.clearSent();
        mHost.click(R.id.btn_phonebook, 0);
        assertEquals(R.layout.layout_phonebook_list, mHost.lastLayout());
        assertEquals(8, mHost.last("LIST_COUNT").getIntExtra("list_count", -1));
        mHost.requestListItem(R.id.listView, 0);
        assertEquals("Anna", text(mHost.last("LIST_ITEM"), R.id.contact_name));
        // "Anna Maria Smith" is split at its first space: the first word goes to contact_name and
        // the rest to contact_continued.
        assertEquals("Maria Smith", text(mHost.last("LIST_ITEM"), R.id.contact_continued));
        // The quick select that handed over is kept out of the history: back returns to the hub.
        mHost.back();
        assertEquals(R.layout.layout_hub, mHost.lastLayout());
    }

    @Test
    public void fixedQuickSelectWithJapaneseLocaleOpensTheListAtItsLetters() {
        Locale.setDefault(Locale.JAPANESE);
        for (String name : new String[] { "Adam", "Bert", "Cleo", "Dora", "Lena", "Mia" }) {
            mHost.addContact(name, "0701", false);
        }
        openFromHub(mHost, R.id.btn_phonebook);
        // The fixed layout carries its own letters (#AB, CDE, ...), so no button texts are sent.
        assertEquals(R.layout.layout_phonebook_quickselect, mHost.lastLayout());
        assertNull(mHost.last("PROCESS_LAYOUT").getParcelableArrayExtra("layout_data"));

        // Sorted rows are Adam 0, Bert 1, Cleo 2, Dora 3, Lena 4, Mia 5; button 2 holds C, D and
        // E, so it opens at Cleo, row 2.
        assertEquals(2, listPositionAfter(mHost, R.id.btn_quickselect_2));
        mHost.requestListItem(R.id.listView, 2);
        assertEquals("Cleo", text(mHost.last("LIST_ITEM"), R.id.contact_name));
        // Back returns to the quick select, so the next click lands on its buttons again.
        mHost.back();
        // Button 5 holds L, M and N, so it opens at Lena, row 4.
        assertEquals(4, listPositionAfter(mHost, R.id.btn_quickselect_5));
    }

    @Test
    public void detailsListNumbersCallMessageStarAndViewInPhone() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        long id = mHost.addContact("Ada Lovelace", "0701234567", false);
        ContentValues work = new ContentValues();
        work.put(Phone.CONTACT_ID, id);
        work.put(Phone.NUMBER, "0317654321");
        work.put(Phone.TYPE, Phone.TYPE_WORK);
        // The second number is inserted straight into the provider for the same contact id, so the
        // details list has two rows: the number addContact stored and this work number.
        context.getContentResolver().insert(Phone.CONTENT_URI, work);

        openFromHub(mHost, R.id.btn_phonebook);
        mHost.requestListItem(R.id.listView, 0);
        // The click carries the list_item_id the extension gave the row, read back from its
        // LIST_ITEM reply.
        int itemId = mHost.last("LIST_ITEM").getIntExtra("list_item_id", -1);
        mHost.clickListItem(R.id.listView, 0, itemId, 0, R.id.contact_name);
        assertEquals(R.layout.layout_phonebook_details, mHost.lastLayout());
        assertEquals("Ada Lovelace", text(mHost.last("PROCESS_LAYOUT"), R.id.header_text));
        assertEquals(2, mHost.last("LIST_COUNT").getIntExtra("list_count", -1));
        mHost.requestListItem(R.id.listView, 1);
        assertEquals("0317654321", text(mHost.last("LIST_ITEM"), R.id.phone_number_number));
        // Row 1 is the inserted number, and TYPE_WORK is shown as the text Work.
        assertEquals("Work", text(mHost.last("LIST_ITEM"), R.id.phone_number_type));

        // The menu offers star and view; starring updates the contact, then only view is left.
        mHost.key(1, 8);
        assertEquals(2, mHost.last("MENU_SHOW").getParcelableArrayExtra("menu_items").length);
        mHost.selectMenuItem(0);
        // Starring is written to the contact's STARRED column, which the helper reads back as 1.
        assertEquals(1, starred(context, id));
        mHost.key(1, 8);
        assertEquals(1, mHost.last("MENU_SHOW").getParcelableArrayExtra("menu_items").length);
        // Item 1 is picked although only one item is left, and it starts the view activity.
        mHost.selectMenuItem(1);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the contact's own row, its id appended to the contacts content
        // URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, view.getDataString());

        // The message button opens the input engine with the templates.
        mHost.clickListItem(R.id.listView, 1, 1, 0, R.id.btn_message);
        assertEquals(R.layout.gallery_text_screen, mHost.lastLayout());

        // Back on the details, a tap on a number calls it.
        mHost.back();
        assertEquals(R.layout.layout_phonebook_details, mHost.lastLayout());
        // Row 0 is the number addContact stored; a tap on its container starts a call to it.
        mHost.clickListItem(R.id.listView, 0, 0, 0, R.id.content_container);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0701234567", call.getDataString());
    }

    /**
     * Reads the STARRED column of one contact by id, closing the cursor in finally so it is
     * released even if the read throws.
     */
    private static int starred(Context context, long id) {
        Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.STARRED }, "_id = ?",
                new String[] { Long.toString(id) }, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void favouritesThreeToARowOpenDetails() {
        for (String name : new String[] { "Ann", "Ben", "Cid", "Dan" }) {
            mHost.addContact(name, "0701", true);
        }
        mHost.addContact("Eve", "0702", false);
        openFromHub(mHost, R.id.btn_favourites);
        assertEquals(R.layout.layout_phonebook_favourites, mHost.lastLayout());
        // Four starred contacts at three to a row give two rows (Ann, Ben, Cid, then Dan); Eve is
        // not starred and is left out.
        assertEquals(2, mHost.last("LIST_COUNT").getIntExtra("list_count", -1));
        mHost.requestListItem(R.id.listView, 0);
        Intent row = mHost.last("LIST_ITEM");
        assertEquals("Ann", text(row, R.id.contact_name));
        assertEquals("Ben", text(row, R.id.contact_name_2));
        assertEquals("Cid", text(row, R.id.contact_name_3));
        mHost.requestListItem(R.id.listView, 1);
        assertEquals("Dan", text(mHost.last("LIST_ITEM"), R.id.contact_name));
        // The second slot of the short last row has no bundle with its reference, so text returns
        // null.
        assertNull(text(mHost.last("LIST_ITEM"), R.id.contact_name_2));

        // An empty slot of the short last row does nothing; a filled one opens that contact.
        mHost.clearSent();
        mHost.clickListItem(R.id.listView, 1, 1, 0, R.id.contact_layout_2);
        assertNull(mHost.last("PROCESS_LAYOUT"));
        // contact_layout_1 is the first slot of row 1, which holds Dan.
        mHost.clickListItem(R.id.listView, 1, 1, 0, R.id.contact_layout_1);
        assertEquals(R.layout.layout_phonebook_details, mHost.lastLayout());
        assertEquals("Dan", text(mHost.last("PROCESS_LAYOUT"), R.id.header_text));
        // Opening the details also sends its number list.
        assertNotNull(mHost.last("LIST_COUNT"));
    }
}
