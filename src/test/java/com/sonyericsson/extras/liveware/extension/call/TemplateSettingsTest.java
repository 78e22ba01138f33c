/*
 * Opens MessagingTemplateActivity for a model-2 host and drives its reply-text list through the
 * options menu, row clicks and the input dialog. After each change it checks the listed texts. The
 * helpers read the list by building each row through the adapter and taking its content text.
 * Every action idles the main looper, so dialogs and list updates settle before the next read. The
 * first test then registers the host, rings a call and rejects it with a message, and the texts
 * offered to the watch must match the edited list item by item.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template.MessagingTemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply text settings opened from the settings screen, and what they change on the
 * watch's reject-with-message screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateSettingsTest {

    /**
     * The default texts, in the order the list shows them before any edit.
     */
    private static final int[] DEFAULTS = {
            R.string.outgoing_message_9, R.string.outgoing_message_11,
            R.string.outgoing_message_13, R.string.outgoing_message_1,
            R.string.outgoing_message_5, R.string.outgoing_message_6,
            R.string.outgoing_message_7 };

    private WatchHost mHost;

    private Activity mActivity;

    @Before
    public void setUp() {
        mHost = new WatchHost(2);
        Intent intent = new Intent(mHost.getContext(), MessagingTemplateActivity.class);
        intent.putExtra("aha_package_name", WatchHost.PACKAGE);
        // The host package extra is set just as the settings screen passes it.
        mActivity = Robolectric.buildActivity(MessagingTemplateActivity.class, intent).setup()
                .get();
        idle();
    }

    @Test
    public void addEditDeleteChangeListAndWatchTexts() {
        List<String> expected = new ArrayList<String>();
        for (int id : DEFAULTS) {
            expected.add(mActivity.getString(id));
        }
        // A fresh activity lists the defaults in order.
        assertEquals(expected, listed());

        // The new-template menu item opens the input dialog that typeAndSave fills in.
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.menu_new_message_template));
        typeAndSave("Back in five.");
        // The added text goes to the end of the list.
        expected.add("Back in five.");
        assertEquals(expected, listed());

        // Editing a default text opens it filled in and replaces it in its place.
        clickRow(0);
        EditText edit = editText();
        assertEquals(expected.get(0), edit.getText().toString());
        typeAndSave("Busy, later.");
        expected.set(0, "Busy, later.");
        assertEquals(expected, listed());

        // Delete mode shows a check box on every row; the checked rows go.
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.menu_delete_message_templates));
        // Idle so the adapter redraws the rows in delete mode.
        idle();
        assertEquals(View.VISIBLE, row(0).findViewById(
                R.id.message_template_list_checkable_item_checkbox).getVisibility());
        // In delete mode a row click toggles its check box instead of opening the editor. Rows 1
        // and 7 are the second default and the added text.
        clickRow(1);
        clickRow(7);
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.menu_delete));
        idle();
        // Removing the higher index first keeps index 1 pointing at the same text.
        expected.remove(7);
        expected.remove(1);
        assertEquals(expected, listed());
        // After deleting, the list leaves delete mode and the check boxes are hidden again.
        assertEquals(View.GONE, row(0).findViewById(
                R.id.message_template_list_checkable_item_checkbox).getVisibility());

        // The watch offers the same texts when a call is rejected with a message.
        assertTrue(mHost.register());
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, "0701234567");
        // The ringing call's own intents are dropped, so LIST_COUNT below comes from the reject
        // click.
        mHost.clearSent();
        mHost.click(R.id.reject_with_message, 0);
        Intent count = mHost.last("LIST_COUNT");
        assertEquals(R.id.text_gallery, count.getIntExtra("layout_reference", 0));
        // The count follows the edited list: 7 defaults plus 1 added minus 2 deleted gives 6.
        assertEquals(expected.size(), count.getIntExtra("list_count", 0));
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < expected.size(); i++) {
            // Each item is requested in turn; the first bundle of the reply's layout_data holds
            // the text under the key with a space in it.
            mHost.requestListItem(R.id.text_gallery, i);
            Parcelable[] data = mHost.last("LIST_ITEM").getParcelableArrayExtra("layout_data");
            offered.add(((Bundle) data[0]).getString("text_from extension"));
        }
        assertEquals(expected, offered);
    }

    @Test
    public void emptyTextRefused() {
        List<String> before = listed();
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.menu_new_message_template));
        // Text of spaces only counts as empty.
        typeAndSave("  ");
        assertEquals(mActivity.getString(R.string.settings_cannot_empty_message_template),
                ShadowToast.getTextOfLatestToast());
        // The dialog stays open, so the text can be corrected.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, listed());
    }

    /** Up in the action bar goes back to the settings screen, for the same host. */
    @Test
    public void homeReturnsToSettings() {
        // android.R.id.home is the action bar's Up item.
        assertTrue(shadowOf(mActivity).clickMenuItem(android.R.id.home));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallPreferenceActivity.class.getName(),
                started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // CLEAR_TOP brings back a settings screen already in the back stack, closing what lies
        // above it, instead of stacking a new one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(WatchHost.PACKAGE, started.getStringExtra("aha_package_name"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) mActivity.findViewById(R.id.message_template_list);
    }

    private View row(int position) {
        // A row view is built fresh on each call, not taken from the screen.
        return list().getAdapter().getView(position, null, list());
    }

    /** The texts the rows show, top to bottom. */
    private List<String> listed() {
        ListAdapter adapter = list().getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built from the adapter and its content text read, so the result reflects
            // the adapter's data without a layout pass.
            texts.add(((TextView) row(i).findViewById(R.id.message_template_content)).getText()
                    .toString());
        }
        return texts;
    }

    private void clickRow(int position) {
        ListView list = list();
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
        idle();
    }

    private EditText editText() {
        // Idle first, so a dialog opened by the last click is already showing.
        idle();
        // The latest dialog is taken to be the open template dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (EditText) dialog.findViewById(R.id.message_template_input_edit_string);
    }

    /** Types the text into the open template dialog and taps done. */
    private void typeAndSave(String text) {
        EditText edit = editText();
        edit.setText(text);
        // The done button is taken from the latest dialog, the one editText has just checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_template_done_button)
                .performClick();
        idle();
    }
}
