/*
 * Wraps one child control and forwards each lifecycle, touch, key, action and error callback it
 * overrides to that child, while mControlState records whether the host has it stopped, started or
 * in the foreground. startControl swaps children in two steps. closeCurrentControl first steps the
 * old child down to stopped and destroys it. The new child then receives start, plus resume if the
 * old one was in the foreground, so it takes over the same visible state. The telephony and
 * telecom interfaces and the shared SavedCallState are kept here for subclasses and the controls
 * they build.
 */
package com.sonyericsson.extras.liveware.extension.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/**
 * Base for all Control manager classes
 */
public class ControlManagerBase extends ControlExtension {

    /**
     * Lifecycle states are IDLE after onStop, STARTED after onStart or onPause, and FOREGROUND
     * after onResume; startControl and closeCurrentControl read this to replay or unwind the
     * child's lifecycle.
     */
    private static final int STATE_IDLE = 0;
    protected static final int STATE_STARTED = 1;
    protected static final int STATE_FOREGROUND = 2;
    protected final Handler mHandler;
    /**
     * The single child that the forwarding methods call; while it is null, those callbacks are
     * dropped.
     */
    protected ControlExtension mCurrentControl = null;
    protected int mControlState = STATE_IDLE;

    protected ITelephony mITelephony;
    protected ITelecomService mITelecomService;

    /**
     * Taken from SavedCallState.getInstance, so every manager reads and writes the same call-state
     * object.
     */
    protected SavedCallState mSavedCallState;
    protected static final String TAG = "Manager: ";
    public static final int REQUEST_CODE_SHOW_OUTGOING = 101;
    public static final int REQUEST_CODE_CALL_STATE_CHANGE = 102;
    public static final int REQUEST_CODE_PROMPT_OUTGOING_CALL = 103;
    public static final int REQUEST_CODE_SHOW_EVENT_SCREEN = 104;

    public static final int HEIGHT = 128;
    public static final int WIDTH = 128;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    // Identifiers for different control templates
    public static final int CONTROL_ID_INCOMING_CALL = 201;
    public static final int CONTROL_ID_IN_CALL = 202;
    public static final int CONTROL_ID_NO_CALL = 203;


    public ControlManagerBase(Context context, String hostAppPackageName, Handler handler,
            ITelephony telephony, ITelecomService telecom) {
        super(context, hostAppPackageName);
        Dbg.setLogTag("CallExtension");
        Dbg.v(TAG + "created");
        mHandler = handler;
        mITelephony = telephony;
        mITelecomService = telecom;
        mSavedCallState = SavedCallState.getInstance();
    }

    /**
     * This constructor leaves mITelecomService null, so anything reading the telecom interface
     * from such a manager gets null.
     */
    public ControlManagerBase(Context context, String hostAppPackageName, Handler handler,
            ITelephony telephony) {
        super(context, hostAppPackageName);
        Dbg.setLogTag("CallExtension");
        Dbg.v(TAG + "created");
        mHandler = handler;
        mITelephony = telephony;
        mSavedCallState = SavedCallState.getInstance();
    }


    @Override
    public void onDestroy() {
        Dbg.v(TAG + "PhoneControlManager onDestroy");
        if (mCurrentControl != null) {
            mCurrentControl.onDestroy();
        }
    }

    @Override
    public void onStart() {
        Dbg.v(TAG + "onStart");
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
    }

    @Override
    public void onStop() {
        Dbg.v(TAG + "onStop");
        mControlState = STATE_IDLE;
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onPause() {
        Dbg.v(TAG + "onPause");
        // A paused control is still started, just not in the foreground, so pausing drops back to
        // STARTED rather than to IDLE.
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onPause();
        }
    }

    @Override
    public void onResume() {
        Dbg.v(TAG + "onResume");
        mControlState = STATE_FOREGROUND;
        if (mCurrentControl != null) {
            mCurrentControl.onResume();
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        Dbg.v(TAG + "onTouch");
        if (mCurrentControl != null) {
            mCurrentControl.onTouch(event);
        }
    }

    @Override
    public void onDoAction(int actionId, Bundle data) {
        Dbg.v(TAG + "onDoAction");
        if (mCurrentControl != null) {
            mCurrentControl.onDoAction(actionId, data);
        }
    }

    @Override
    public void onError(int errorCode) {
        Dbg.d(TAG + "onError");
        if (mCurrentControl != null) {
            mCurrentControl.onError(errorCode);
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        Dbg.v(TAG + "onKey");
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, keyCode, timeStamp);
        }
    }

    public void startControl(ControlExtension control) {
        Dbg.d("ControlManager startControl");
        if (control != null) {
            // Read before closeCurrentControl, because closing drives the state down to IDLE and
            // the original value would be lost.
            int oldState = mControlState; //Save current state of the active control
            closeCurrentControl();
            mCurrentControl = control;
            if (mCurrentControl != null) {
                // Going through this manager's own onStart and onResume both updates mControlState
                // and forwards to the new child. For example, an old state of FOREGROUND gives
                // start then resume, while STARTED gives start only.
                onStart();
                if (oldState == STATE_FOREGROUND) {
                    onResume();
                }
            }
        }
    }

    /**
     * Unwinds the child in order. From FOREGROUND, onPause sets STARTED, so the next check also
     * runs onStop and ends at IDLE; from STARTED only onStop runs; from IDLE neither runs. The
     * field still points at the destroyed child until the caller replaces it.
     */
    protected void closeCurrentControl() {
        if (mCurrentControl != null) {
            if (mControlState == STATE_FOREGROUND) {
                onPause();
            }
            if (mControlState == STATE_STARTED) {
                onStop();
            }
            //Control done, destroy and forget
            mCurrentControl.onDestroy();
        }
    }
}
