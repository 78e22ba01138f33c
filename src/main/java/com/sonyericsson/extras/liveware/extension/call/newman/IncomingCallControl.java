package com.sonyericsson.extras.liveware.extension.call.newman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;
import com.sonyericsson.extras.liveware.extension.call.CallPreferences;
import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.util.Dbg;

/**
 * Control responsible for informing about and possible answer
 * and reject an incoming call.
 */
public class IncomingCallControl extends CallControl {

    /**
     * Log tag.
     */
    private static final String TAG = "IncomingCall: ";

    /**
     * Idle state.
     */
    private static final int STATE_IDLE = 0;

    /**
     * Started state.
     */
    private static final int STATE_STARTED = 1;

    /**
     * Paused state.
     */
    private static final int STATE_PAUSED = 2;

    /**
     * Vibrator on time for each pulse.
     */
    private static final int VIBRATOR_ON_TIME = 500;

    /**
     * Vibrator off time between pulses.
     */
    private static final int VIBRATOR_OFF_TIME = 500;

    /**
     * Time to show "call rejected" screen.
     */
    private static final int REJECTED_CALL_SCREEN_TIME = 3000;

    /**
     * Handler used to delay tasks.
     */
    private final Handler mHandler;

    /**
     * Telephony interface to access the telephony services.
     */
    private ITelephony mITelephony;

    /**
     * Telecom interface to access the telephony services.
     */
    private ITelecomService mITelecomService;

    /**
     * Audio Manager used to mute the ringer.
     */
    private final AudioManager mAudioManager;

    /**
     * The current state of this control.
     */
    private int mState = STATE_IDLE;

    /**
     * The old ringer mode.
     */
    private int mOldRingerMode;

    /**
     * Set to true if the speaker is muted.
     */
    private boolean mIsSpeakerMuted = false;

    /**
     * Set to true if we receive a reject call.
     */
    private boolean mRejectedCall = false;

    /**
     * Set to true if the ringer mode has been changed.
     */
    private boolean mRestoreRingerMode = false;

    /**
     * The vibrator state.
     */
    private boolean mVibratorOn = false;

    /**
     * True if vibrator is supported.
     */
    private final boolean mHasVibrator;

    /**
     * Create Incoming call control object.
     * Shows an incoming call and lets the user answer or reject it
     * or mute the ringer.
     * @param context The context.
     * @param hostAppPackageName The Host Application package name.
     * @param handler The Handler.
     * @param itelephony The ITelephony interface.
     * @param iTelecomService The ITelecomService interface.
     * @param controlManager The control manager interface.
     */
    public IncomingCallControl(final Context context, final String hostAppPackageName,
            final Handler handler,
            final ITelephony itelephony, final ITelecomService iTelecomService,
            final ControlManagerNewman controlManager) {
        super(context, hostAppPackageName, controlManager);

        Dbg.d(TAG + "created.");
        mHandler = handler;
        mITelephony = itelephony;
        mITelecomService = iTelecomService;

        // Read once, and vibratorStart() relies on it.
        mHasVibrator = hasVibrator();

        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onStart() {
        Dbg.d(TAG + "onStart");
        // Started only means set up. mState becomes STATE_STARTED only in onResume(), which the
        // rejected-call path in onCallStateChanged() checks.
        mState = STATE_PAUSED;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Last method that will be called before control is destroyed, release any
        // resources that should not be active when the control is destroyed
        Dbg.d(TAG + "onStop");
        mState = STATE_IDLE;

        // Restore the old ringer mode, to be safe.
        if (mRestoreRingerMode) {
            mAudioManager.setRingerMode(mOldRingerMode);
        }
        mRestoreRingerMode = false;
    }

    @Override
    public void onPause() {
        Dbg.d(TAG + "onPause");
        mState = STATE_PAUSED;
        // Vibration is stopped whenever the control leaves the screen, and onResume() starts it
        // again only if the call is still ringing and not muted.
        vibratorStop();

        setScreenState(3);
    }

    @Override
    public void onResume() {
        Dbg.d(TAG + "onResume");
        mState = STATE_STARTED;

        // Mute state is kept in the shared SavedCallState, so a mute done before a pause or in an
        // earlier control instance still applies.
        mIsSpeakerMuted = mSavedCallState.getMutedState();

        if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_RINGING) {
            setScreenState(2);

            // A muted call gets neither ringer nor vibration.
            if (mIsSpeakerMuted == false) {
                vibratorStart();
            }
            showIncomingCall();
        } else {
            Dbg.w("Incoming Call: Invalid call state: " + mSavedCallState.getState());
        }
    }

    @Override
    public void onDoAction(final int requestCode, final Bundle bundle) {
        if (requestCode == ControlManagerNewman.REQUEST_CODE_CALL_STATE_CHANGE) {
            // Call state changed
            onCallStateChanged(mSavedCallState.getState(), mSavedCallState.getNumber());
        }
    }

    /**
     * Create contact information (bitmap), answer and reject buttons and the
     * mute button. This is the information draw to Smart Watch.
     */
    private void showIncomingCall() {

        createContactInfoBitmap();
        if (mITelephony != null) {
            // When answering is turned off, only reject and mute are shown, and reject moves to
            // the center.
            boolean showAnswerAvailable = CallPreferences.isAnswerAvailble(mContext);
            if (showAnswerAvailable) {
                // Off hook
                Bitmap offHookButton = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.off_hook, mBitmapOptions);
                Bitmap offHookButtonPressed = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.off_hook_pressed, mBitmapOptions);
                ControlButton offHookB = new ControlButton(0, ControlManagerNewman.HEIGHT
                        - offHookButton.getHeight(), offHookButton, offHookButtonPressed) {
                    @Override
                    public void onClick() {
                       answerCall();

                    }
                };
                mButtons.add(offHookB);
            }
            // On hook
            Bitmap onHookButton = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.on_hook, mBitmapOptions);
            Bitmap onHookButtonPressed = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.on_hook_pressed, mBitmapOptions);
            Point onHookHPos = new Point();
            // With answer shown, reject goes to the bottom right corner opposite answer. Alone, it
            // is centered. For example, a 40 px wide bitmap is placed at x = 44.
            if (showAnswerAvailable) {
                onHookHPos.x = ControlManagerNewman.WIDTH - onHookButton.getWidth();
                onHookHPos.y = ControlManagerNewman.HEIGHT - onHookButton.getHeight();
            } else {
                onHookHPos.x = (ControlManagerNewman.WIDTH - onHookButton.getWidth()) / 2;
                onHookHPos.y = ControlManagerNewman.HEIGHT - onHookButton.getHeight();
            }
            ControlButton onHookB = new ControlButton(onHookHPos.x, onHookHPos.y,
                     onHookButton, onHookButtonPressed) {
                @Override
                public void onClick() {
                    // mRejectedCall makes the idle transition show the rejected screen instead of
                    // stopping at once.
                    rejectCall();
                    vibratorStop();
                    mRejectedCall = true;
                }
            };

            mButtons.add(onHookB);
        }

        int bitmapId;
        int x = 0;
        int y = 0;
        int pressedBitmapId;

        if (mIsSpeakerMuted) {
            bitmapId = R.drawable.muted;
        } else {
            bitmapId = R.drawable.mute;
        }

        // When muted, the pressed image matches the normal one, because the click does nothing in
        // that state.
        if (mIsSpeakerMuted) {
            pressedBitmapId = R.drawable.muted;
        } else {
            pressedBitmapId = R.drawable.mute_pressed;
        }

        Bitmap bm = BitmapFactory.decodeResource(
                mContext.getResources(), bitmapId, mBitmapOptions);
        Bitmap bmPressed = BitmapFactory.decodeResource(
                mContext.getResources(), pressedBitmapId, mBitmapOptions);

        x = (ControlManagerNewman.WIDTH - bm.getWidth()) / 2;

        // Create mute button
        ControlButton muteButton = new ControlButton(x, y, bm, bmPressed) {
            @Override
            public void onClick() {

                if (mIsSpeakerMuted == false) {
                silenceRinger();
                vibratorStop();
                // Redraws the screen so the mute button shows the muted image.
                showIncomingCall();
                }
            }
        };
        mButtons.add(muteButton);

        showBitmapAndButtons();
    }

    /**
     * Show the contact information with the rejected call icon.
     */
    private void showRejectedCall() {
        createContactInfoBitmap();
        // Draws straight into the contact bitmap, not a copy. The bitmap is then dropped, so any
        // later screen must call createContactInfoBitmap() again.
        Canvas canvas = new Canvas(mContactInfoBitmap);
        Paint paint = new Paint();

        Bitmap bm = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.newman_rejected_call_icn, mBitmapOptions);
        int x = (ControlManagerNewman.WIDTH-bm.getWidth())/2;

        canvas.drawBitmap(bm, x, 0, paint);

        showBitmapAndButtons();
        mContactInfoBitmap = null;
    }

    /**
     * Stop vibrator, send stop Request to smart watch.
     */
    private void stopControl() {
        Dbg.d(TAG + "stop");
        vibratorStop();
        stopRequest();
    }

    /**
     * Switch to the in call screen or stop depending on current call state.
     * @param callState The call state to use.
     * @param incomingNumber The incoming call's phone number.
     */
    private void onCallStateChanged(final int callState, final String incomingNumber) {
        Dbg.d(TAG + "onCallStateChanged: " + callState + " " + incomingNumber);
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Nothing to do
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                /* Switch to in call screen */
                mPhoneControlManager.startControl(ControlManagerNewman.CONTROL_ID_IN_CALL);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // The rejected screen is shown only when the user rejected from the watch and the
                // control is on screen. Any other end of call stops right away.
                if (mState == STATE_STARTED && mRejectedCall) {
                    showRejectedCall();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again, so that if several idle events post this runnable,
                            // only the first one stops the control.
                            if (mRejectedCall) {
                                mRejectedCall = false;
                                stopControl();
                            }
                        }
                    }, REJECTED_CALL_SCREEN_TIME);
                } else {
                    stopControl();
                }
                break;
        }
    }

    /**
     * Silence the ringer of the incoming call, falling back to the audio manager.
     */
    private void silenceRinger() {
        Dbg.d("Silence ringer");
        // Tried in order: telecom service, then telephony, then the audio manager. A service falls
        // back only when its call throws.
        if (mITelecomService != null) {
            try {
                mITelecomService.silenceRinger();
            } catch (Exception e) {
                Dbg.w("TelecomService not working. Reverting to audio manager: " + e.toString());
                audioManagerSilenceRinger();
            }
        } else if (mITelephony != null) {
            try {
                mITelephony.silenceRinger();
            } catch (Exception e) {
                Dbg.w("Reverting to audio manager");
                audioManagerSilenceRinger();
            }
        } else {
            audioManagerSilenceRinger();
        }
        // Marked muted whichever path ran, and saved so onResume() keeps the call silent.
        mIsSpeakerMuted = true;
        mSavedCallState.setMutedState(mIsSpeakerMuted);
    }

    /**
     * Silence the ringer using the audio manager.
     */
    private void audioManagerSilenceRinger() {
        // The current mode must be saved before switching to silent, so onStop() can restore it.
        mOldRingerMode = mAudioManager.getRingerMode();
        mRestoreRingerMode = true;
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Answer the call.
     * @return true if successful.
     */
    protected boolean answerCall() {
        Dbg.d("Answer");
        // The telecom service is preferred. If neither interface is present, the method returns
        // false without trying.
        if (mITelecomService != null) {
            return answerCall(mITelecomService);
        } else if (mITelephony != null) {
            return answerCall(mITelephony);
        } else {
            Dbg.w("Answer failed. Both, ITelecomService and ITelephony are null");
        }
        return false;
    }

    /**
     * Answer the call using a ItelecomService object
     * @return true if successful.
     */
    protected boolean answerCall(ITelecomService telecomService) {
        boolean answered = false;
        Dbg.d("Answer, trying to use mITelecomService");
        try {
            // The ringer is silenced before accepting.
            mITelecomService.silenceRinger();
            mITelecomService.acceptRingingCall();
            Dbg.d("Answered with mITelecomService");
            answered = true;
        } catch (Exception e) {
            Dbg.w("Answer failed with mITelecomService", e);
            answered = false;
        }
        return answered;
    }

    /**
     * Answer the call using a ITelephony object
     * @return true if successful.
     */
    protected boolean answerCall(ITelephony telephony) {
        Dbg.d("Answer, trying to use mITelephony");
        boolean answered = false;
        try {
            mITelephony.silenceRinger();
            mITelephony.answerRingingCall();
            Dbg.d("Answered with mITelephony");
            answered = true;
        } catch (Exception e) {
            Dbg.w("Answer failed with mITelephony", e);
            answered = false;
        }
        return answered;
    }

    /**
     * Reject the call with EndCall.
     */
    private void rejectCall() {
        Dbg.d("Reject call");
        try {
            mITelephony.endCall();
        } catch (Exception e) {
            Dbg.w("Reject failed.", e);
        }
    }

    /**
     * Start regular vibration pulses.
     */
    private void vibratorStart() {
        if (mHasVibrator) {
            // mVibratorOn is set only when a vibrator exists, so vibratorStop() never calls
            // stopVibrator() on hardware that has none.
            startVibrator(VIBRATOR_ON_TIME, VIBRATOR_OFF_TIME, -1);
            mVibratorOn = true;
        }
    }

    /**
     * Stop vibration.
     */
    private void vibratorStop() {
        // The flag makes repeated stops, from pause, reject, mute and stop, call stopVibrator()
        // only once per start.
        if (mVibratorOn) {
            stopVibrator();
            mVibratorOn = false;
        }
    }

}
