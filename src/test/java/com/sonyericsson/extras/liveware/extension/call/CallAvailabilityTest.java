/*
 * Checks CostanzaPhoneUtils.checkCallAvailability against the number given, the SIM state set on
 * the Robolectric TelephonyManager shadow and the call state fed in through WatchHost. The
 * assertions fix the order of the rules: a ringing or off-hook call gives CALL_ALREADY_IN_PROGRESS
 * whatever the number, then "112" gives CALL_EMERGENCY even without a ready SIM, and an empty or
 * null number, or an ordinary number with no ready SIM, gives CALL_ERROR.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl.CallAvailability.CALL_ALREADY_IN_PROGRESS;
import static com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl.CallAvailability.CALL_EMERGENCY;
import static com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl.CallAvailability.CALL_ERROR;
import static com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl.CallAvailability.CALL_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl.CallAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule every call from the watch rests on: CostanzaPhoneUtils.checkCallAvailability, with the
 * call state as CallService hears it from the phone and the SIM state of the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAvailabilityTest {

    private static final String NUMBER = "0701234567";

    /**
     * Set inside the test from the registered host so that check() can reach the same context.
     */
    private Context mContext;

    @Test
    public void busyEmptyEmergencyAndSimBranches() {
        WatchHost host = new WatchHost(2);
        host.register();
        mContext = host.getContext();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        // A ready SIM and no call isolate the number as the only thing that varies in the first
        // block.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);

        assertEquals(CALL_OK, check(NUMBER));
        // With the SIM ready and no call, only the number can cause these errors.
        assertEquals(CALL_ERROR, check(""));
        assertEquals(CALL_ERROR, check(null));
        assertEquals(CALL_EMERGENCY, check("112"));

        // Without a ready SIM only emergency numbers pass.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(CALL_ERROR, check(NUMBER));
        assertEquals(CALL_EMERGENCY, check("112"));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);

        // A ringing or ongoing call comes first, whatever the number; idle frees the line.
        host.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        // A ringing call outranks even the emergency number.
        assertEquals(CALL_ALREADY_IN_PROGRESS, check("112"));
        host.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // A null or empty number is also reported as busy, not as CALL_ERROR, while a call is
        // off-hook.
        assertEquals(CALL_ALREADY_IN_PROGRESS, check(""));
        host.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // The same number as the first assertion passes again, so the busy state does not outlive
        // idle.
        assertEquals(CALL_OK, check(NUMBER));
    }

    private CallAvailability check(String number) {
        return CostanzaPhoneUtils.checkCallAvailability(mContext, number);
    }
}
