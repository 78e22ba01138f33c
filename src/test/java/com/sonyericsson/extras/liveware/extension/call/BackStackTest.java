package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The model-2 back stack: the incoming-call screen overrides back (it sets
 * EXTENSION_OVERRIDES_BACK) and is kept out of the history (EXTENSION_NO_HISTORY).
 */
@RunWith(RobolectricTestRunner.class)
public class BackStackTest {

    private static final String NUMBER = "0701234567";

    @Test
    public void incomingCallScreenOverridesBackAndIsNotReturnedTo() {
        WatchHost host = new WatchHost(2);
        host.register();

        // A call rings with no control running: the incoming screen is the manager's first one.
        host.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertEquals(R.layout.layout_incoming_call_no_answer_no_hangup, host.lastLayout());
        backIsIgnored(host);
        host.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, NUMBER);
        assertEquals(R.layout.layout_in_call_no_hangup, host.lastLayout());
        host.clearSent();
        host.back();
        assertNotNull(host.last("STOP_REQUEST"));
        // A returned-to incoming screen would close itself at once (no longer ringing), leaving
        // its screen-state reset behind.
        assertNull(host.last("SET_SCREEN_STATE"));
        assertNull(host.last("PROCESS_LAYOUT"));
        // Until the host stops, back keeps asking; an incoming screen put back would swallow it.
        host.clearSent();
        host.back();
        assertNotNull(host.last("STOP_REQUEST"));
        host.control("STOP", null);
        host.setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        // A call rings while the hub is open: the hub is kept, the incoming screen is not.
        host.startAndResume();
        assertEquals(R.layout.layout_hub, host.lastLayout());
        host.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertEquals(R.layout.layout_incoming_call_no_answer_no_hangup, host.lastLayout());
        backIsIgnored(host);
        host.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, NUMBER);
        assertEquals(R.layout.layout_in_call_no_hangup, host.lastLayout());
        host.clearSent();
        host.back();
        assertEquals(R.layout.layout_hub, host.lastLayout());
        assertNull(host.last("SET_SCREEN_STATE"));
        assertNull(host.last("STOP_REQUEST"));
        host.clearSent();
        host.back();
        assertNotNull(host.last("STOP_REQUEST"));
    }

    /** The incoming screen takes the back key itself and ignores it: no navigation, no stop. */
    private static void backIsIgnored(WatchHost host) {
        host.clearSent();
        host.back();
        assertNull(host.last("PROCESS_LAYOUT"));
        assertNull(host.last("STOP_REQUEST"));
    }
}
