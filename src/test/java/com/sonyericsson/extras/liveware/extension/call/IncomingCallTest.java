/*
 * Drives the call extension through a simulated model-2 watch host when a stored contact rings.
 * Setup registers, adds one contact, clears what has been sent so far and sets the phone to
 * ringing, so each test starts on the incoming-call screen. The first test checks that screen,
 * then muting, which works once and survives a pause and resume. The second rejects with a text:
 * it picks a template from the gallery, checks the SMS through Robolectric's SmsManager shadow,
 * and fires the sent report to go back to the call screen.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * A stored contact calls a model 2 watch; the user mutes, or rejects with a text.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private static final String NUMBER = "0701234567";

    private WatchHost mHost;

    @Before
    public void ring() {
        // Robolectric has no "isms" service, which SmsManager.divideMessage asks for the
        // subscription; an empty one answers subscription 0, and ShadowSmsManager does the rest.
        ShadowServiceManager.addBinderService("isms", ISms.class,
                ReflectionHelpers.createDeepProxy(ISms.class));
        mHost = new WatchHost(2);
        mHost.register();
        mHost.addContact("Ada Lovelace", NUMBER, false);
        // Clearing here drops what registration and adding the contact produced, so last() in the
        // tests only finds messages caused by the ringing call.
        mHost.clearSent();
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
    }

    @Test
    public void ringingShowsCallerAndMuteStopsVibration() {
        assertNotNull(mHost.last("START_REQUEST"));
        Intent layout = mHost.last("PROCESS_LAYOUT");
        assertEquals(R.layout.layout_incoming_call_no_answer_no_hangup,
                layout.getIntExtra("data_xml_layout", 0));
        assertEquals("Ada Lovelace", text(layout, R.id.contact_name));
        assertEquals(NUMBER, text(layout, R.id.contact_number));
        assertEquals(2, mHost.last("SET_SCREEN_STATE").getIntExtra("screen_state", 0));
        assertNotNull(mHost.last("VIBRATE"));

        mHost.clearSent();
        mHost.click(R.id.btn_mute, 0);
        assertNotNull(mHost.last("STOP_VIBRATE"));
        Intent image = mHost.last("SEND_IMAGE");
        assertEquals(R.id.btn_mute, image.getIntExtra("layout_reference", 0));
        // The image is named by a URI whose last segment is the resource id of
        // mute_icon_transparent, so the check compares that suffix and not the whole URI.
        assertTrue(image.getStringExtra("data_uri").endsWith("/" + R.drawable.mute_icon_transparent));

        // Muted once: a second click does nothing, and the screen comes back without vibration.
        mHost.clearSent();
        mHost.click(R.id.btn_mute, 0);
        // An empty sent list proves the second click produced nothing at all, not even a redraw.
        assertTrue(mHost.getSent().isEmpty());
        // Pause then resume makes the control draw its screen again, which shows whether the muted
        // state is kept.
        mHost.control("PAUSE", null);
        mHost.control("RESUME", null);
        assertEquals(R.layout.layout_incoming_call_no_answer_no_hangup,
                mHost.last("PROCESS_LAYOUT").getIntExtra("data_xml_layout", 0));
        // No VIBRATE after the resume means the mute outlasts the redraw, and vibration does not
        // start again.
        assertNull(mHost.last("VIBRATE"));
    }

    @Test
    public void rejectWithTextSendsSmsAndGoesBack() throws Exception {
        mHost.clearSent();
        mHost.click(R.id.reject_with_message, 0);
        assertNotNull(mHost.last("STOP_VIBRATE"));
        assertEquals(R.layout.gallery_text_screen,
                mHost.last("PROCESS_LAYOUT").getIntExtra("data_xml_layout", 0));
        Intent count = mHost.last("LIST_COUNT");
        assertEquals(R.id.text_gallery, count.getIntExtra("layout_reference", 0));
        // Seven rows match the seven templates that registration converts, as RegistrationTest
        // expects.
        assertEquals(7, count.getIntExtra("list_count", 0));

        // Row 1 is the second template; in the order RegistrationTest expects (outgoing_message_9,
        // outgoing_message_11, ...) that is outgoing_message_11, which the text assertion below
        // checks.
        mHost.clickListItem(R.id.text_gallery, 1, 1, 0, R.id.gallery_message);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals(mHost.getContext().getString(R.string.outgoing_message_11), sent.getText());

        // The sent report takes the watch back to the call screen.
        mHost.clearSent();
        sent.getSentIntent().send(Activity.RESULT_OK);
        // pump is called after the report is sent so the extension has handled it before the last
        // layout is read.
        mHost.pump();
        assertEquals(R.layout.layout_incoming_call_no_answer_no_hangup,
                mHost.last("PROCESS_LAYOUT").getIntExtra("data_xml_layout", 0));
    }

    /**
     * Walks the layout_data bundles and returns the text of the first bundle whose
     * layout_reference matches, or null when none does.
     */
    private static String text(Intent layout, int reference) {
        for (Parcelable p : layout.getParcelableArrayExtra("layout_data")) {
            Bundle b = (Bundle) p;
            if (b.getInt("layout_reference") == reference) {
                return b.getString("text_from extension");
            }
        }
        return null;
    }
}
