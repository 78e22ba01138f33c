package com.sonyericsson.extras.liveware.extension.call.newman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.extras.liveware.extension.call.ControlManagerBase;
import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.SavedCallState;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * This is the Control that refers to screen NoCall,
 * shown when there is no ongoing call.
 */
public class NoCallControl extends ControlExtension {

    /**
     * Log tag
     */
    private static final String TAG = "NoCall: ";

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
     * The ControlManager interface.
     */
    private final ControlManagerNewman mControlManager;

    /**
     * The current state.
     */
    private int mState = STATE_IDLE;

    /**
     * The variable storing currently saved call state
     */
    private final SavedCallState mSavedCallState;

    /**
     * Create No call control.
     * Switches to another control when a call starts.
     *
     * @param context The context.
     * @param hostAppPackageName The Host Application package name.
     * @param controlManager The control manager interface.
     */
    public NoCallControl(final Context context, final String hostAppPackageName,
            final ControlManagerNewman controlManager) {
        super(context, hostAppPackageName);
        Dbg.d(TAG + "created");

        mControlManager = controlManager;
        // Shared with the call controls, so all of them read the same number, state and mute flag.
        mSavedCallState = SavedCallState.getInstance();
    }

    @Override
    public void onStart() {
        Dbg.d(TAG + "onStart");
        // As in the call controls, only onResume() sets STATE_STARTED. Until then this control
        // counts as not started for startRequest().
        mState = STATE_PAUSED;
    }

    @Override
    public void onStop() {
        Dbg.d(TAG + "onStop");
        mState = STATE_IDLE;
    }

    @Override
    public void onPause() {
        Dbg.d(TAG + "onPause");
        mState = STATE_PAUSED;
    }

    @Override
    public void onResume() {
        Dbg.d(TAG + "onResume");
        mState = STATE_STARTED;
        showNoOngoingCall();
    }

    @Override
    public void onDoAction(final int requestCode, final Bundle bundle) {
        Dbg.d(TAG + "onDoAction");
        // Other request codes are ignored.
        if (requestCode == ControlManagerBase.REQUEST_CODE_SHOW_OUTGOING) {
            // Outgoing call
            onOutgoingCall(mSavedCallState.getNumber());
        } else if (requestCode == ControlManagerBase.REQUEST_CODE_CALL_STATE_CHANGE) {
            // Call state changed
            onCallStateChanged(mSavedCallState.getState(), mSavedCallState.getNumber());
        }
    }

    /**
     * Handle an outgoing call. Switches control if the call is off hook and
     * requests start if this control is not started.
     * @param outgoingNumber The phone number.
     */
    private void onOutgoingCall(final String outgoingNumber) {
        Dbg.d("onOutgoingCall: " + outgoingNumber);

        // Switching is done only once this control has been started. When mState is idle, only a
        // start is requested.
        if (mState != STATE_IDLE
                && mSavedCallState.getState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            mControlManager.startControl(ControlManagerBase.CONTROL_ID_IN_CALL);
        }

        // This runs even after switching, so a control that is not on screen also asks to be
        // started.
        if (mState != STATE_STARTED) {
            startRequest();
        }
    }

    /**
     * Switch to the incoming call or in call control depending on the call state,
     * and request start if this control is not started.
     * @param callState The call state to use.
     * @param incomingNumber The incoming call's phone number.
     */
    private void onCallStateChanged(final int callState, final String incomingNumber) {
        Dbg.d(TAG + "onCallStateChanged: " + callState + " " + incomingNumber);
        switch (callState) {
            // No call means this screen is already the right one.
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (mState != STATE_IDLE) {
                    mControlManager.startControl(ControlManagerBase.CONTROL_ID_INCOMING_CALL);
                }
                if (mState != STATE_STARTED) {
                    startRequest();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (mState != STATE_IDLE) {
                    mControlManager.startControl(ControlManagerBase.CONTROL_ID_IN_CALL);
                }
                if (mState != STATE_STARTED) {
                    startRequest();
                }
                break;
        }
    }

    /**
     * Show default no ongoing call layout.
     */
    private void showNoOngoingCall() {
        Bitmap bitmapToDraw = Bitmap.createBitmap(ControlManagerBase.WIDTH, ControlManagerBase.HEIGHT,
                ControlManagerBase.BITMAP_CONFIG);
        // Marks the bitmap with the default 160 dpi density, which the canvas built on it takes as
        // its own.
        bitmapToDraw.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bitmapToDraw);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ControlManagerBase.WIDTH,
                ControlManagerBase.HEIGHT));
        View view = LinearLayout.inflate(mContext, R.layout.no_ongoing_call, layout);

        // A raw 128 carries no mode bits, so it is read as an UNSPECIFIED MeasureSpec of size 128.
        // The view then picks its own size.
        view.measure(ControlManagerBase.WIDTH, ControlManagerBase.HEIGHT);
        // Layout uses the measured size, so parts beyond 128 px fall outside the bitmap and are
        // not drawn.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.draw(canvas);

        showBitmap(bitmapToDraw);
    }
}
