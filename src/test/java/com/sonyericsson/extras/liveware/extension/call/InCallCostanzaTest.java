package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The model-2 in-call screen. A stored contact calls and the call is answered on the
 * phone: in-call layout, ticking duration, volume bar and buttons, phonebook shortcut, and the
 * standby screen that closes 3 s after the call ends.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that the extension's System.currentTimeMillis follows the looper clock.
@Config(instrumentedPackages = "com.sonyericsson.extras.liveware.extension.call")
public class InCallCostanzaTest {

    private static final String NUMBER = "0701234567";

    @Test
    public void inCallTicksSetsVolumeOpensPhonebookAndClosesAfterIdle() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void run() {
        WatchHost host = new WatchHost(2);
        host.register();
        host.addContact("Ada Lovelace", NUMBER, false);
        AudioManager audio = (AudioManager) host.getContext().getSystemService(
                Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        // The contact rings (the watch shows the incoming screen) and is answered on the phone.
        host.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        host.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);

        Intent layout = host.last("PROCESS_LAYOUT");
        assertEquals(R.layout.layout_in_call_no_hangup, layout.getIntExtra("data_xml_layout", 0));
        assertEquals("Ada Lovelace", layoutText(layout, R.id.contact_name));
        assertEquals(1, images(host, R.id.volume_bar));
        // The duration is sent once a second, as elapsed time whatever the phone's time zone.
        advance(host, 3000);
        List<String> durations = texts(host, R.id.call_duration);
        assertEquals(4, durations.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("00:0" + i, durations.get(i));
        }

        // The volume buttons move the call volume (3 of 7) and send the bar again.
        host.click(R.id.btn_vol_down, 0);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        int bars = images(host, R.id.volume_bar);
        assertTrue(bars > 1);
        host.click(R.id.btn_vol_up, 0);
        host.click(R.id.btn_vol_up, 0);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertTrue(images(host, R.id.volume_bar) > bars);

        // The phonebook shortcut; with one contact the phonebook opens its list. Back returns.
        host.click(R.id.btn_phonebook, 0);
        assertEquals(R.layout.layout_phonebook_list, host.lastLayout());
        host.back();
        assertEquals(R.layout.layout_in_call_no_hangup, host.lastLayout());

        // The call ends: standby with the last duration, no more ticks, closed after 3 s.
        durations = texts(host, R.id.call_duration);
        String lastDuration = durations.get(durations.size() - 1);
        host.clearSent();
        host.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(R.layout.layout_in_call_standby, host.lastLayout());
        assertEquals(lastDuration, layoutText(host.last("PROCESS_LAYOUT"), R.id.call_duration));
        advance(host, 2900);
        assertNull(host.last("STOP_REQUEST"));
        assertTrue(texts(host, R.id.call_duration).isEmpty());
        advance(host, 100);
        assertNotNull(host.last("STOP_REQUEST"));
    }

    private static void advance(WatchHost host, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.pump();
    }

    /** The texts sent with SEND_TEXT to one layout reference, oldest first. */
    static List<String> texts(WatchHost host, int reference) {
        List<String> texts = new ArrayList<String>();
        for (Intent intent : host.getSent()) {
            if ((WatchHost.CONTROL + "SEND_TEXT").equals(intent.getAction())
                    && intent.getIntExtra("layout_reference", 0) == reference) {
                texts.add(intent.getStringExtra("text_from extension"));
            }
        }
        return texts;
    }

    /** The number of SEND_IMAGE intents to one layout reference. */
    static int images(WatchHost host, int reference) {
        int count = 0;
        for (Intent intent : host.getSent()) {
            if ((WatchHost.CONTROL + "SEND_IMAGE").equals(intent.getAction())
                    && intent.getIntExtra("layout_reference", 0) == reference) {
                count++;
            }
        }
        return count;
    }

    /** The text a PROCESS_LAYOUT intent gives one layout reference, or null. */
    static String layoutText(Intent layout, int reference) {
        Parcelable[] data = layout.getParcelableArrayExtra("layout_data");
        for (Parcelable p : data) {
            Bundle b = (Bundle) p;
            if (b.getInt("layout_reference") == reference) {
                return b.getString("text_from extension");
            }
        }
        return null;
    }
}
