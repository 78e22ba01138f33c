package com.sonyericsson.extras.liveware.extension.call.newman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.sonyericsson.extras.liveware.extension.call.ControlManagerBase;
import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.util.Dbg;

/**
 * Control responsible for Ongoing call.
 */
public class InCallControl extends CallControl {

    /**
     * Log tag.
     */
    private static final String TAG = "InCall: ";

    /**
     * Bluetooth voice call stream.
     */
    private static final int STREAM_BLUETOOTH_VOICE_CALL = 6;

    /**
     * Area of the volume bar.
     */
    private static final Rect VOLUME_RECT = new Rect(25, 11, 103, 17);

    /**
     * Telephony interface to access the telephony services.
     */
    private final ITelephony mITelephony;

    /**
     * Audio Manager used to change volume.
     */
    private final AudioManager mAudioManager;

    /**
     * Since we only redraw certain regions, we need to keep track of when to redraw
     * the volume bar. Set to true when the volume bar must be redrawn in
     * updateBitmapAndButton(updateButton).
     */
    private boolean mRedrawVolumeBar = false;


    /**
     * Create InCall control object. InCallControl is a class extending from {@link CallControl}.
     * This control class can only manipulate current ongoing call.
     *
     * @param context The context.
     * @param hostAppPackageName The Host Application package name.
     * @param itelephony The ITelephony interface.
     * @param controlManager The control manager interface.
     */
    public InCallControl(final Context context, final String hostAppPackageName,
            final ITelephony itelephony, final ControlManagerNewman controlManager) {
        // The base class is set up first because mContext, which is read two lines below, is used
        // from it.
        super(context, hostAppPackageName, controlManager);
        Dbg.d(TAG + "create " + Build.MANUFACTURER);

        mITelephony = itelephony;
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onStart() {
        Dbg.d(TAG + "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Dbg.d(TAG + "onStop");
    }

    @Override
    public void onPause() {
        Dbg.d(TAG + "onPause");
    }

    @Override
    public void onResume() {
        Dbg.d(TAG + "onResume");
        // The screen is drawn only while the saved state is off hook. In any other state nothing
        // is shown, and only a warning is logged.
        if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            showInCall();
        } else {
            Dbg.w("In call: Invalid call state: " + mSavedCallState.getState());
        }
    }

    @Override
    public void onDoAction(final int requestCode, final Bundle bundle) {
        // Other request codes are ignored.
        if (requestCode == ControlManagerBase.REQUEST_CODE_CALL_STATE_CHANGE) {
            // Call state changed
            onCallStateChanged(mSavedCallState.getState(), mSavedCallState.getNumber());
        } else if (requestCode == ControlManagerBase.REQUEST_CODE_SHOW_OUTGOING) {
            // Outgoing call
            showInCall();
        }
    }

    /**
     * Create contact information (bitmap), on-hook button and volume controls.
     * This is the information draw to Smart Watch.
     */
    private void showInCall() {
        // Order matters. The contact bitmap and the buttons must exist before
        // showBitmapAndButtons() composes them into one frame.
        createContactInfoBitmap();
        addOnHookButton();
        addVolumeButtons();
        showBitmapAndButtons();
    }

    /**
     * Create an on-hook button (ie button to end the ongoing call.)
     */
    private void addOnHookButton() {
        // Without an ITelephony the call cannot be ended, so no end button is offered. The screen
        // then has only the volume controls.
        if (mITelephony != null) {
            Bitmap onHookButton = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.on_hook, mBitmapOptions);
            Bitmap onHookButtonPressed = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.on_hook_pressed, mBitmapOptions);
            // Centers the button on the 128 px wide screen. For example, a 40 px wide bitmap gives
            // (128 - 40) / 2 = 44.
            int offHookX = (ControlManagerBase.WIDTH - onHookButton.getWidth()) / 2;
            // The y value places the button's bottom edge on the 128 px screen's bottom edge.
            ControlButton onHookB = new ControlButton(offHookX, ControlManagerBase.HEIGHT
                    - onHookButton.getHeight(), onHookButton, onHookButtonPressed) {
                @Override
                public void onClick() {
                    endCall();
                }
            };

            mButtons.add(onHookB);
        }
    }

    /**
     * Get the current audio stream.
     * If bluetooth is on we need to control BLUETOOTH_VOICE_CALL stream
     * @return The audio stream.
     */
    private int getCurrentAudioStream() {
        // Volume reads and changes must target the stream that carries the call. Otherwise the bar
        // and the buttons would act on a stream that is not heard.
        return mAudioManager.isBluetoothScoOn() ? STREAM_BLUETOOTH_VOICE_CALL
                : AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Draw the current voice call volume on the canvas.
     *
     * @param canvas The Canvas to draw on. Must be a mutable canvas.
     */
    private void drawCurrentVolume(final Canvas canvas) {
        int stream = getCurrentAudioStream();
        int max = mAudioManager.getStreamMaxVolume(stream);
        int current = mAudioManager.getStreamVolume(stream);
        Dbg.d("showCurrentVolume" + " max:" + max + " volume:" + current);

        // Multiplying before dividing keeps the integer fraction. For example, 3 of 7 on the 78 px
        // bar gives 78 * 3 / 7 = 33 px. Dividing first would give 0 for any volume below max.
        int currentLength = (VOLUME_RECT.width() * current) / max;
        Bitmap volumeOn = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.newman_music_volume_on_icn, mBitmapOptions);
        Bitmap volumeOff = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.newman_music_volume_off_icn, mBitmapOptions);

        // The on part runs from the bar's left edge to currentLength, and the off part fills the
        // rest. Together the two always cover VOLUME_RECT exactly.
        RectF onRect = new RectF(VOLUME_RECT.left, VOLUME_RECT.top, VOLUME_RECT.left
                + currentLength, VOLUME_RECT.bottom);
        canvas.drawBitmap(volumeOn, null, onRect, null);

        RectF offRect = new RectF(onRect.right, VOLUME_RECT.top, VOLUME_RECT.right,
                VOLUME_RECT.bottom);
        canvas.drawBitmap(volumeOff, null, offRect, null);
    }

    /**
     * Adds the volume buttons to {@code mButtons}.
     */
    private void addVolumeButtons() {
        // Volume minus

        Bitmap volumeMinus = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.newman_music_volme_minus_icn, mBitmapOptions);
        Bitmap volumeMinusPressed = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.newman_music_volme_minus_pressed_icn, mBitmapOptions);
        // The minus button sits in the top left corner and the plus button in the top right, above
        // the bar.
        ControlButton minusButton = new ControlButton(0, 0, volumeMinus, volumeMinusPressed) {
            @Override
            public void onClick() {
                changeVoiceVolume(-1);
            }
        };
        mButtons.add(minusButton);

        // Volume plus
        Bitmap volumePlus = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.newman_music_volme_plus_icn, mBitmapOptions);
        Bitmap volumePlusPressed = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.newman_music_volme_plus_pressed_icn, mBitmapOptions);
        // Right-aligns the plus button. For example, a 30 px wide bitmap is placed at x = 98.
        ControlButton plusButton = new ControlButton(ControlManagerBase.WIDTH - volumePlus.getWidth(), 0,
                volumePlus, volumePlusPressed) {
            @Override
            public void onClick() {
                changeVoiceVolume(1);
            }
        };
        mButtons.add(plusButton);
    }

    /**
     * Change the voice call volume.
     *
     * @param direction The direction of the volume change.
     */
    private void changeVoiceVolume(final int direction) {
        // Only the flag is set here. updateBitmapAndButton() sends the bar region while this is
        // true and then clears it.
        mRedrawVolumeBar = true;

        // In AudioManager, -1 and 1 are ADJUST_LOWER and ADJUST_RAISE. Flags 0 adjust the volume
        // without showing the system volume UI or playing a sound.
        mAudioManager.adjustStreamVolume(getCurrentAudioStream(), direction, 0);
    }

    /**
     * Show the bitmap mContactInfoBitmap with the buttons in mButtons.
     * When done call showBitmap() in Control.
     */
    @Override
    protected void showBitmapAndButtons() {
        Dbg.d("showBitmapAndButtons");
        // Draws on a mutable copy, so mContactInfoBitmap stays free of buttons and the bar and can
        // be reused for each redraw.
        Bitmap temp = mContactInfoBitmap.copy(ControlManagerBase.BITMAP_CONFIG, true);
        Canvas canvas = new Canvas(temp);
        Paint paint = new Paint();

        for (int i = 0; i < mButtons.size(); i++) {
            ControlButton cb = mButtons.get(i);

            if (cb.getVisible()) {
                canvas.drawBitmap(cb.getBitmap(), cb.getX(), cb.getY(), paint);
            }
        }

        // The bar is drawn last, on top of any button that overlaps VOLUME_RECT.
        drawCurrentVolume(canvas);
        // The full frame already holds the current bar, so a pending partial bar update is no
        // longer needed.
        mRedrawVolumeBar = false;
        showBitmap(temp);
    }

    /**
     * Update the mContactInfoBitmap and button based on the provided
     * {@link ControlButton}.
     * @param updateButton The button to update.
     */
    @Override
    protected void updateBitmapAndButton(final ControlButton updateButton) {
        Dbg.d("updateBitmapAndButton");
        Bitmap temp = mContactInfoBitmap.copy(ControlManagerBase.BITMAP_CONFIG, true);
        Canvas canvas = new Canvas(temp);
        Paint paint = new Paint();

        // Draw the visible buttons.
        for (int i = 0; i < mButtons.size(); i++) {
            ControlButton cb = mButtons.get(i);

            if (cb.getVisible()) {
                canvas.drawBitmap(cb.getBitmap(), cb.getX(), cb.getY(), paint);
            }
        }

        drawCurrentVolume(canvas);
        // The whole frame is composed, but only the pressed button's rectangle is sent. The rest
        // of the watch screen keeps what it showed.
        Bitmap toShow = Bitmap.createBitmap(temp, updateButton.getX(), updateButton.getY(),
                updateButton.getWidth(), updateButton.getHeight());

        showBitmap(toShow, updateButton.getX(), updateButton.getY());

        // A volume press also changes the bar outside the button's rectangle, so that region is
        // cut and sent separately.
        if (mRedrawVolumeBar) {
            toShow = Bitmap.createBitmap(temp, VOLUME_RECT.left, VOLUME_RECT.top,
                    VOLUME_RECT.width(), VOLUME_RECT.height());

            showBitmap(toShow, VOLUME_RECT.left, VOLUME_RECT.top);

            mRedrawVolumeBar = false;
        }
    }

    /**
     * Handles any changes in the call state.
     *
     * @param callState The new state.
     * @param incomingNumber The incoming call's phone number.
     */
    private void onCallStateChanged(final int callState, final String incomingNumber) {
        Dbg.d(TAG + "onCallStateChanged: " + callState + " " + incomingNumber);
        switch (callState) {
            // Only the end of the call matters here. Ringing and off hook need no change while
            // this control is shown.
            case TelephonyManager.CALL_STATE_IDLE:
                stopRequest(); // No need for the extension anymore
                break;
        }
    }

    /**
     * Trigger a end call action.
     */
    private void endCall() {
        Dbg.d("End Call");
        // A failure is logged and swallowed, so the call stays up and the screen is unchanged.
        try {
            mITelephony.endCall();
        } catch (Exception e) {
            Dbg.w("End call failed.", e);
        }
    }

}
