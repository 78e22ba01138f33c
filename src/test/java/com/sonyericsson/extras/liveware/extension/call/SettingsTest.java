/*
 * Opens CallPreferenceActivity the way the host does, through open, and taps its rows through
 * clickPreference. It then checks both the screen and what a WatchHost sees afterwards. The
 * show-incoming tests turn the preference off and then ring a call, so the stored setting has to
 * reach CallService and its control. The template and licence tests stay on the screen and inspect
 * the started activity or the shown dialog. Whether the templates entry is listed depends on the
 * host model and on the aha_package_name extra.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template.MessagingTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen the host opens for the extension.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String NUMBER = "0701234567";

    private WatchHost mHost;

    @Test
    public void showIncomingSwitchOffKeepsRingingCallOffTheWatch() {
        mHost = new WatchHost(2);
        assertTrue(mHost.register());
        CallPreferenceActivity activity = open(WatchHost.PACKAGE);
        CheckBoxPreference show = (CheckBoxPreference) activity.findPreference(
                activity.getString(R.string.key_show_incoming));
        // The switch starts checked, so one tap turns it off.
        assertTrue(show.isChecked());
        assertTrue(clickPreference(activity, R.string.key_show_incoming));
        assertFalse(show.isChecked());

        // Only intents caused by the ringing call are left to check.
        mHost.clearSent();
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        // Neither a start request nor a layout may reach the watch for the call.
        assertNull(mHost.last("START_REQUEST"));
        assertNull(mHost.last("PROCESS_LAYOUT"));
    }

    /** With the watch app already open the control manager takes the same preference. */
    @Test
    public void showIncomingSwitchOffKeepsOpenWatchAppOnItsScreen() {
        mHost = new WatchHost(2);
        assertTrue(mHost.register());
        // The switch is turned off before the control starts, so the call below rings while the
        // control is already showing its screen.
        assertTrue(clickPreference(open(WatchHost.PACKAGE), R.string.key_show_incoming));
        mHost.startAndResume();
        // The hub layout confirms the control is open before the call rings.
        assertEquals(R.layout.layout_hub, mHost.last("PROCESS_LAYOUT")
                .getIntExtra("data_xml_layout", 0));

        mHost.clearSent();
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertNull(mHost.last("START_REQUEST"));
        assertNull(mHost.last("PROCESS_LAYOUT"));
        // Beyond the layout, the open watch app must not even vibrate.
        assertNull(mHost.last("VIBRATE"));
    }

    @Test
    public void templatesEntryOpensTemplateScreenForModel2Host() {
        // The host is not registered here; only the rows inserted by the WatchHost constructor
        // exist.
        mHost = new WatchHost(2);
        CallPreferenceActivity activity = open(WatchHost.PACKAGE);
        assertTrue(clickPreference(activity, R.string.preference_key_message_templates));
        // getNextStartedActivity returns the intent the tap started, as recorded by the
        // application shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        assertEquals(MessagingTemplateActivity.class.getName(),
                started.getComponent().getClassName());
        // The host package travels on to the template screen in the same extra.
        assertEquals(WatchHost.PACKAGE, started.getStringExtra("aha_package_name"));
    }

    @Test
    public void templatesEntryAbsentForModel1HostOrWithoutHost() {
        mHost = new WatchHost(1);
        // The key is read through the host's context because no activity exists yet.
        String key = mHost.getContext().getString(R.string.preference_key_message_templates);
        assertNull(open(WatchHost.PACKAGE).findPreference(key));
        // Without the extra no host package is given, and the entry is absent as well.
        CallPreferenceActivity withoutHost = open(null);
        assertNull(withoutHost.findPreference(key));
        // The rest of the screen stays.
        assertNotNull(withoutHost.findPreference(
                mHost.getContext().getString(R.string.key_show_incoming)));
    }

    @Test
    public void licenceDialogOpensFromMenu() {
        mHost = new WatchHost(2);
        CallPreferenceActivity activity = open(WatchHost.PACKAGE);
        // RoboMenu lets the test fill the options menu without a real action bar.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.oss_license_menu));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.oss_license_menu));
        // Idling the main looper lets the dialog be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recent dialog shown during the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
        assertEquals(activity.getString(R.string.permission_notices_extension),
                text.getText().toString());
    }

    /** Opens the settings as the host does, naming itself in aha_package_name (or not). */
    private CallPreferenceActivity open(String hostPackage) {
        Intent intent = new Intent(mHost.getContext(), CallPreferenceActivity.class);
        // A null package leaves the extra out entirely rather than putting a null value.
        if (hostPackage != null) {
            intent.putExtra("aha_package_name", hostPackage);
        }
        // setup runs create, start, post-create, resume and visible, so the preferences exist
        // before findPreference is used.
        CallPreferenceActivity activity = Robolectric.buildActivity(CallPreferenceActivity.class,
                intent).setup().get();
        // Idling flushes work the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row of the preference with the key, as the user does; false when absent. */
    private static boolean clickPreference(PreferenceActivity activity, int keyId) {
        String key = activity.getString(keyId);
        ListView list = activity.getListView();
        // Rows are searched in the adapter rather than through findPreference, so the click takes
        // the list's item-click path as a user tap does.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not preferences, and other keys, are skipped; the first matching row
            // is clicked.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // performItemClick needs a row view, position and id; the view is built fresh from
                // the adapter.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        // False when no row has the key, for example a preference removed from the screen.
        return false;
    }
}
