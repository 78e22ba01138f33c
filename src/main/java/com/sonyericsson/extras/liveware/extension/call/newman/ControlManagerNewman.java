package com.sonyericsson.extras.liveware.extension.call.newman;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;
import com.sonyericsson.extras.liveware.extension.call.ControlManagerBase;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * This is a manager for the Newman controls. It contains methods for creating and starting
 * controls.
 */
public class ControlManagerNewman extends ControlManagerBase {

    /**
     * Creates an instance of the control factory for the phone.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     */
    public ControlManagerNewman(final Context context, final String hostAppPackageName,
            final Handler handler, final ITelephony service, ITelecomService telecomService) {
        // The saved call state read below is taken from the base class after construction.
        super(context, hostAppPackageName, handler, service, telecomService);

        // Pick the initial control from the saved call state
        if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_RINGING) {
            mCurrentControl = createControl(CONTROL_ID_INCOMING_CALL);
        } else if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            mCurrentControl = createControl(CONTROL_ID_IN_CALL);
        } else {
            mCurrentControl = createControl(CONTROL_ID_NO_CALL);
        }

    }

    /**
     * Only ids 201, 202 and 203 produce a control.
     */
    public void startControl(int controlId) {
        ControlExtension control = createControl(controlId);
        startControl(control);
    }

    /**
     * Creates an instance of a call control.
     *
     * @param controlId Requested control id
     * @return The Phone Control extension.
     */
    private ControlExtension createControl(final int controlId) {
        // Returns null for any id other than 201, 202 or 203, after logging a warning.
        ControlExtension control = null;
        switch (controlId) {
            case CONTROL_ID_INCOMING_CALL:
                control = new IncomingCallControl(mContext, mHostAppPackageName, mHandler,
                        mITelephony, mITelecomService, this);
                break;
            case CONTROL_ID_IN_CALL:
                control = new InCallControl(mContext, mHostAppPackageName, mITelephony, this);
                break;
            case CONTROL_ID_NO_CALL:
                control = new NoCallControl(mContext, mHostAppPackageName, this);
                break;
            default:
                Dbg.w("Unknown control id: " + controlId);
                break;
        }
        return control;
    }
}
