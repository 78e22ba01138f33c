/*
 * Opens the dialer from the hub of a model-2 watch, presses its buttons through WatchHost.click
 * and reads the typed number back from the latest SEND_TEXT to header_text. The first test covers
 * digits, long presses, the delete keys, a normal call, the emergency screen and an empty number;
 * the second dials a USSD code and checks that its closing # survives in the tel: URI. The second
 * argument of click chooses a short (0) or long (1) press.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * The dialer, opened from the hub of a model-2 watch with no call going on.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    /**
     * Indexed by digit, so DIGITS[c - '0'] maps a character to its button.
     */
    private static final int[] DIGITS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3,
            R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };

    private WatchHost mHost;

    @Test
    public void digitsDeleteCallEmergencyAndEmptyNumber() {
        ShadowApplication app = openDialer();
        // An empty number is shown as a single space.
        assertEquals(" ", header());

        // Every digit, the long presses (1 *, 7 #, 0 +) and the extra 0 key.
        for (int i = 1; i <= 10; i++) {
            // i runs from 1 to 10 and i % 10 gives 1 to 9 and then 0, typing "1234567890".
            mHost.click(DIGITS[i % 10], 0);
        }
        mHost.click(R.id.btn_1, 1);
        mHost.click(R.id.btn_7, 1);
        mHost.click(R.id.btn_0, 1);
        mHost.click(R.id.btn_0_extra, 0);
        mHost.click(R.id.btn_0_extra, 1);
        // Long 1, 7 and 0 add "*#+", and the extra 0 key adds "0" on a short press and "+" on a
        // long one.
        assertEquals("1234567890*#+0+", header());
        // Each delete key removes one character: "…+0+" loses "0+" and becomes "1234567890*#+".
        mHost.click(R.id.btn_del, 0);
        mHost.click(R.id.btn_del_extra, 0);
        assertEquals("1234567890*#+", header());
        // A long press on delete clears the whole number; deletes on an empty number leave the
        // single space.
        mHost.click(R.id.btn_del, 1);
        assertEquals(" ", header());
        mHost.click(R.id.btn_del, 0);
        assertEquals(" ", header());
        mHost.click(R.id.btn_del_extra, 1);
        assertEquals(" ", header());

        // A number is called on the phone and the in-call screen shows it.
        dial("0701234567");
        mHost.click(R.id.btn_call, 0);
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0701234567", call.getDataString());
        assertEquals(R.layout.layout_in_call_no_hangup, mHost.lastLayout());
        assertEquals("0701234567", InCallCostanzaTest.layoutText(mHost.last("PROCESS_LAYOUT"),
                R.id.contact_number));

        // Back to the dialer; 112 opens the emergency screen, whose button goes back.
        mHost.back();
        assertEquals(R.layout.layout_dialer, mHost.lastLayout());
        dial("112");
        // "112" on the extra call key opens the emergency screen instead of starting an activity.
        mHost.click(R.id.btn_call_extra, 0);
        assertEquals(R.layout.layout_emergency, mHost.lastLayout());
        assertNull(app.getNextStartedActivity());
        mHost.click(R.id.emergency_checkbutton, 0);
        assertEquals(R.layout.layout_dialer, mHost.lastLayout());

        // An empty number calls nobody and goes back to the dialer.
        mHost.clearSent();
        // The log is cleared so the loop below sees only what this empty-number press sent.
        mHost.click(R.id.btn_call, 0);
        assertNull(app.getNextStartedActivity());
        assertEquals(R.layout.layout_dialer, mHost.lastLayout());
        // Every layout this press sent is the dialer, not just the last one.
        for (Intent sent : mHost.getSent()) {
            if (sent.getAction().endsWith("PROCESS_LAYOUT")) {
                assertEquals(R.layout.layout_dialer, sent.getIntExtra("data_xml_layout", 0));
            }
        }
    }

    /** CallHandlingBaseControl encodes the closing # of a USSD code so the URI keeps it. */
    @Test
    public void ussdCodeKeepsItsHash() {
        ShadowApplication app = openDialer();
        mHost.click(R.id.btn_1, 1);
        dial("100");
        mHost.click(R.id.btn_7, 1);
        // Long 1, then "100", then long 7 types "*100#".
        assertEquals("*100#", header());
        mHost.click(R.id.btn_call, 0);
        Intent call = app.getNextStartedActivity();
        // The # is sent percent-encoded as %23, and getSchemeSpecificPart decodes it back to
        // "*100#".
        assertEquals("tel:*100%23", call.getDataString());
        assertEquals("*100#", call.getData().getSchemeSpecificPart());
    }

    private ShadowApplication openDialer() {
        mHost = new WatchHost(2);
        mHost.register();
        mHost.startAndResume();
        assertEquals(R.layout.layout_hub, mHost.lastLayout());
        mHost.click(R.id.btn_dialer, 0);
        assertEquals(R.layout.layout_dialer, mHost.lastLayout());
        return shadowOf((Application) mHost.getContext());
    }

    private void dial(String number) {
        for (char c : number.toCharArray()) {
            // Only digit characters are valid here; any other character would index outside
            // DIGITS.
            mHost.click(DIGITS[c - '0'], 0);
        }
    }

    private String header() {
        // The header is the last text sent to header_text, so at least one must have been sent.
        List<String> texts = InCallCostanzaTest.texts(mHost, R.id.header_text);
        return texts.get(texts.size() - 1);
    }
}
