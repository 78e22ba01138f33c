/*
 * Sends the broadcast another app would send to ask for a call, carrying the caller's package, the
 * number and the host package as extras, and checks what follows. On success the phone gets an
 * ACTION_CALL activity with the number and the watch a START_REQUEST and the in-call layout; with
 * the phone busy or no SIM, an error broadcast goes back to the caller and no call is started. The
 * last test reads the permission the request receiver was registered with.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * Another app asks the extension to place a call and show it on the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRequestTest {

    /**
     * Common prefix of the request and error actions and of the extra names.
     */
    private static final String CALL = "com.sonyericsson.extras.liveware.aef.extensions.call.";

    private static final String CALLER = "com.example.caller";

    private static final String NUMBER = "0701234567";

    private WatchHost mHost;

    private ShadowApplication mApp;

    @Before
    public void setUp() {
        mHost = new WatchHost(2);
        mHost.register();
        mApp = shadowOf((Application) mHost.getContext());
        // Registration traffic is cleared so later assertions see only what the request produced.
        mHost.clearSent();
    }

    @Test
    public void requestPlacesCallAndShowsInCall() {
        request();

        Intent call = mApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());
        assertNotNull(mHost.last("START_REQUEST"));
        Intent layout = mHost.last("PROCESS_LAYOUT");
        assertEquals(R.layout.layout_in_call_no_hangup, layout.getIntExtra("data_xml_layout", 0));
        // Index 4 of layout_data is expected to be the number; its reference is checked first so a
        // shifted index fails plainly.
        Bundle number = (Bundle) layout.getParcelableArrayExtra("layout_data")[4];
        assertEquals(R.id.contact_number, number.getInt("layout_reference"));
        assertEquals(NUMBER, number.getString("text_from extension"));
        // A placed call sends no error broadcast back to the caller.
        assertNull(lastError());
    }

    @Test
    public void requestWithWatchOpenSwitchesToInCallOnce() {
        mHost.startAndResume();
        assertEquals(R.layout.layout_hub, mHost.last("PROCESS_LAYOUT").getIntExtra(
                "data_xml_layout", 0));
        request();
        assertEquals(Intent.ACTION_CALL, mApp.getNextStartedActivity().getAction());
        assertEquals(R.layout.layout_in_call_no_hangup, mHost.last("PROCESS_LAYOUT").getIntExtra(
                "data_xml_layout", 0));
        // Shown for this request only: the watch opened again later starts at the hub.
        mHost.control("STOP", null);
        // Starting the watch again after STOP shows the hub, not the in-call screen the request
        // opened.
        mHost.startAndResume();
        assertEquals(R.layout.layout_hub, mHost.last("PROCESS_LAYOUT").getIntExtra(
                "data_xml_layout", 0));
    }

    @Test
    public void busyPhoneOrMissingSimSendsError() {
        // An off-hook call makes the request fail before any call is started.
        mHost.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        request();
        // The error is addressed by package to the app that asked, taken from aea_package_name.
        assertEquals(CALLER, lastError().getPackage());
        assertNull(mApp.getNextStartedActivity());

        mHost.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        TelephonyManager tm = (TelephonyManager) mHost.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Earlier broadcasts are cleared so lastError can only find the second request's error.
        mApp.clearBroadcastIntents();
        request();
        assertEquals(CALLER, lastError().getPackage());
        assertNull(mApp.getNextStartedActivity());
    }

    @Test
    public void onlySendersThatMayCallAreHeard() {
        // Robolectric sends every broadcast from this package, which holds CALL_PHONE, so the
        // permission the request receiver asks of its senders is read from its registration.
        String permission = null;
        for (ShadowApplication.Wrapper wrapper : mApp.getRegisteredReceivers()) {
            // The receiver is picked out by the outgoing action it listens for.
            if (wrapper.intentFilter.hasAction(CALL + "outgoing")) {
                permission = wrapper.broadcastPermission;
            }
        }
        assertEquals(Manifest.permission.CALL_PHONE, permission);
    }

    private void request() {
        Intent intent = new Intent(CALL + "outgoing");
        intent.putExtra("aea_package_name", CALLER);
        intent.putExtra(CALL + "extra_number", NUMBER);
        intent.putExtra(CALL + "aha_package", WatchHost.PACKAGE);
        mHost.getContext().sendBroadcast(intent);
        mHost.pump();
    }

    /**
     * Returns the most recent broadcast with the error action, or null if none was sent.
     */
    private Intent lastError() {
        Intent error = null;
        for (Intent intent : mApp.getBroadcastIntents()) {
            if ((CALL + "error").equals(intent.getAction())) {
                error = intent;
            }
        }
        return error;
    }
}
