package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The model-1 watch (128x128 bitmaps, touch) shows incoming, in-call and no-call screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewmanTest {

    private static final String NUMBER = "0701234567";

    /** Inside the mute button (40x28, centred at the top), beside its word. */
    private static final int MUTE_X = 64;

    /** Inside the volume plus button (24x28, top right), beside its sign. */
    private static final int PLUS_X = 106;

    /** Near the top edge of the buttons, above their words. */
    private static final int BUTTON_Y = 2;

    private WatchHost mHost;

    private AudioManager mAudio;

    @Before
    public void setUp() {
        mHost = new WatchHost(1);
        mHost.register();
        mAudio = (AudioManager) mHost.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The last bitmap sent, checking where it goes. */
    private Bitmap lastBitmap(int x, int y) {
        Intent intent = mHost.last("DISPLAY_DATA");
        assertNotNull(intent);
        assertEquals(x, intent.getIntExtra("x", -1));
        assertEquals(y, intent.getIntExtra("y", -1));
        byte[] data = intent.getByteArrayExtra("data");
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The colour of a (one colour) button image. */
    private int colour(int drawable) {
        return BitmapFactory.decodeResource(mHost.getContext().getResources(), drawable)
                .getPixel(0, 0);
    }

    private void tap(int x, int y) {
        mHost.touch(0, x, y);
        mHost.touch(2, x, y);
    }

    @Test
    public void incomingMuteSilencesTheRingerThenOffHookShowsInCallWithVolume() {
        mHost.addContact("Ada Lovelace", NUMBER, false);
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        Bitmap screen = lastBitmap(0, 0);
        assertEquals(128, screen.getWidth());
        assertEquals(colour(R.drawable.mute), screen.getPixel(MUTE_X, BUTTON_Y));

        // A press redraws only the pressed button; the release mutes and redraws the screen.
        mHost.clearSent();
        mHost.touch(0, MUTE_X, BUTTON_Y);
        Bitmap pressed = lastBitmap(44, 0);
        assertEquals(40, pressed.getWidth());
        assertEquals(colour(R.drawable.mute_pressed), pressed.getPixel(0, 0));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        mHost.touch(2, MUTE_X, BUTTON_Y);
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());
        assertEquals(colour(R.drawable.muted), lastBitmap(0, 0).getPixel(MUTE_X, BUTTON_Y));

        // Answered: the incoming screen is stopped, which gives the ringer back, and the in-call
        // screen shows the volume buttons.
        mAudio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        mHost.clearSent();
        mHost.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        Bitmap inCall = lastBitmap(0, 0);
        assertEquals(colour(R.drawable.newman_music_volme_plus_icn),
                inCall.getPixel(PLUS_X, BUTTON_Y));
        assertEquals(colour(R.drawable.newman_music_volme_minus_icn),
                inCall.getPixel(4, BUTTON_Y));

        // Plus and minus change the call volume and send the volume bar again.
        tap(PLUS_X, BUTTON_Y);
        assertEquals(4, mAudio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(78, lastBitmap(25, 11).getWidth());
        tap(4, BUTTON_Y);
        tap(4, BUTTON_Y);
        assertEquals(2, mAudio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void noCallScreenAndAnOutgoingCallOffHookShowsInCall() {
        mHost.startAndResume();
        Bitmap noCall = lastBitmap(0, 0);
        assertEquals(128, noCall.getWidth());
        assertEquals(128, noCall.getHeight());
        // The no_ongoing_call layout (black background) drawn into the bitmap.
        assertEquals(Color.BLACK, noCall.getPixel(0, 0));

        // The phone is already off hook (as the saved state says) when another app's call
        // request reaches the no-call screen as request 101.
        SavedCallState.getInstance().setState(TelephonyManager.CALL_STATE_OFFHOOK);
        mHost.clearSent();
        Intent request = new Intent("com.sonyericsson.extras.liveware.aef.extensions.call.outgoing");
        request.putExtra("aea_package_name", "com.example.caller");
        request.putExtra("com.sonyericsson.extras.liveware.aef.extensions.call.extra_number",
                NUMBER);
        request.putExtra("com.sonyericsson.extras.liveware.aef.extensions.call.aha_package",
                WatchHost.PACKAGE);
        mHost.getContext().sendBroadcast(request);
        mHost.pump();

        assertEquals(colour(R.drawable.newman_music_volme_plus_icn),
                lastBitmap(0, 0).getPixel(PLUS_X, BUTTON_Y));
        mAudio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        tap(PLUS_X, BUTTON_Y);
        assertEquals(4, mAudio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
