package com.sonyericsson.extras.liveware.extension.call;

import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.extension.util.Dbg;

import java.util.Date;

/**
 * Class for saving call state locally.
 */
public class SavedCallState {
    /**
     * Single shared instance, created on first use and kept for the life of the process.
     */
    private static SavedCallState sSavedCallState = null;
    private int mState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Milliseconds since the epoch when the call went off hook; 0 after a return to idle.
     */
    private long mCallStartTime;
    private String mNumber = null;
    private boolean mIsSpeakerMuted = false;
    private boolean mExternallyInitiated = false;

    /**
     * Private constructor
     */
    private SavedCallState() {
    }

    /**
     * Get instance of saved call state
     *
     * @return instance
     */
    public static SavedCallState getInstance() {
        if (sSavedCallState == null) {
            sSavedCallState = new SavedCallState();
        }
        return sSavedCallState;
    }

    /**
     * Set current call state
     *
     * @param state the state to save
     */
    public void setState(int state) {
        // Unlike stateChanged, this neither clears the number and mute flag nor applies the call
        // waiting filter.
        mState = state;
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            mCallStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Get current call state
     *
     * @return The call state
     */
    public int getState() {
        return mState;
    }

    /**
     * Set current muted state
     *
     * @param mutedState if speaker is muted
     */
    public void setMutedState(boolean mutedState) {
        mIsSpeakerMuted = mutedState;
    }

    /**
     * Get current mute state
     *
     * @return The muted state
     */
    public boolean getMutedState() {
        return mIsSpeakerMuted;
    }

    /**
     * Set current number
     *
     * @param number the number of the current call
     */
    public void setNumber(String number) {
        mNumber = number;
    }

    /**
     * Get current the number (for an incoming/on-going call)
     *
     * @return The number or null if unknown
     */
    public String getNumber() {
        return mNumber;
    }

    /**
     * State changed callback from receiver
     *
     * @param state the new (current) state
     * @param incomingNumber if known
     */
    public void stateChanged(int state, String incomingNumber) {
        Dbg.d("SavedCallState: " + state + ": " + incomingNumber);

        // While a call is off hook, a second call ringing or being answered is dropped entirely.
        // State, number, mute and start time stay those of the first call.
        if (mState == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Dbg.d("Ignoring call waiting ringing");
                //The phone is ringing because of a call waiting.
                //Ignore it
                return;
            }
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                Dbg.d("Ignoring call Waiting answer");
                //Call waiting answered
                return;
            }
        }

        mState = state;

        // The mute flag survives only while ringing; any other state, including an outgoing call
        // going off hook, clears it.
        if (mState != TelephonyManager.CALL_STATE_RINGING) {
            Dbg.d("stateChanged to " + mState);
            // We kill the saved mute state also if the new state is OFFHOOK, that is out-going calls
            mIsSpeakerMuted = false;
        }
        // A null or empty number keeps the previous one. For example, RINGING with a number
        // followed by OFFHOOK with "" keeps the ringing caller's number.
        if (incomingNumber != null && !incomingNumber.equals("")) {
            mNumber = incomingNumber;
        }
        // Runs after the number update, so a number delivered together with IDLE is discarded as
        // well.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            mCallStartTime = 0;
            mNumber = null;
        }
        // The timer restarts only on an accepted move to OFFHOOK. Answering a waiting call never
        // gets here, so the first call's time is kept.
        if (mState == TelephonyManager.CALL_STATE_OFFHOOK) {
            mCallStartTime = System.currentTimeMillis();
            Dbg.d("Setting call start time: " + new Date(mCallStartTime));
        }
    }

    /**
     * @return the mCallStartTime
     */
    public long getCallStartTime() {
        return mCallStartTime;
    }

    /**
     * @param callStartTime the mCallStartTime to set
     */
    public void setCallStartTime(long callStartTime) {
        mCallStartTime = callStartTime;
    }

    /**
     * @return the externallyInitiated
     */
    public boolean isExternallyInitiated() {
        return mExternallyInitiated;
    }

    /**
     * Set the externally initiated state.
     *
     * @param state the externally initiated state
     */
    public void setExternallyInitiated(boolean state) {
        mExternallyInitiated = state;
    }
}
