/*
 * Drives phone call states through a WatchHost and checks the SavedCallState singleton that
 * CallService fills from them. The WatchHost constructor sets the singleton's static field to
 * null, and setUp fetches the instance only after that, so each test reads a fresh object. Each
 * test feeds RINGING, OFFHOOK and IDLE in order through setCallState. That call pumps the service
 * before the asserts read the state.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

/**
 * The saved call state as the phone's call states reach it through CallService: call waiting is
 * ignored, the number is kept through the call and cleared at its end, the mute flag is cleared
 * once the ringing stops.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedCallStateTest {

    private static final String FIRST = "0701234567";

    private static final String SECOND = "0707654321";

    private WatchHost mHost;

    private SavedCallState mState;

    @Before
    public void setUp() {
        mHost = new WatchHost(2);
        mHost.register();
        mState = SavedCallState.getInstance();
    }

    @Test
    public void callWaitingIgnoredNumberKeptThenCleared() {
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, FIRST);
        // Mute is clicked while ringing so the test can later see the flag cleared by the move to
        // OFFHOOK.
        mHost.click(R.id.btn_mute, 0);
        assertTrue(mState.getMutedState());
        mHost.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, mState.getState());
        assertEquals(FIRST, mState.getNumber());
        assertFalse(mState.getMutedState());
        // The start time is kept so it can be compared after the second call; it must be non-zero
        // while off hook.
        long start = mState.getCallStartTime();
        assertTrue(start > 0);

        // A second call rings and is answered while the first is off hook.
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        // Clearing the sent list leaves only what the waiting call causes, for the loop below to
        // inspect.
        mHost.clearSent();
        // RINGING while already OFFHOOK is call waiting: state and number stay those of the first
        // call.
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, SECOND);
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, mState.getState());
        assertEquals(FIRST, mState.getNumber());
        // Neither a vibration nor the incoming-call layout may reach the watch for the waiting
        // call.
        for (Intent sent : mHost.getSent()) {
            assertFalse(sent.getAction().endsWith("VIBRATE"));
            assertFalse(R.layout.layout_incoming_call_no_answer_no_hangup
                    == sent.getIntExtra("data_xml_layout", 0));
        }
        // Answering the waiting call must not restart the clock, even five simulated seconds
        // later.
        mHost.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertEquals(start, mState.getCallStartTime());

        // IDLE ends the call: the number goes back to null and the start time to zero.
        mHost.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, mState.getState());
        assertNull(mState.getNumber());
        assertEquals(0, mState.getCallStartTime());
    }

    @Test
    public void nextCallAfterMutedOneThatEndedVibrates() {
        // The muted call ends while still ringing and never goes off hook, so only the move to
        // IDLE can have cleared the mute flag here.
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, FIRST);
        mHost.click(R.id.btn_mute, 0);
        mHost.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        mHost.clearSent();
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, SECOND);
        // A vibrate intent shows the earlier mute did not silence the new call.
        assertNotNull(mHost.last("VIBRATE"));
        assertEquals(SECOND, mState.getNumber());
    }
}
