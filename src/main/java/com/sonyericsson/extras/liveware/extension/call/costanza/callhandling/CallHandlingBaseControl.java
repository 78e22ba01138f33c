package com.sonyericsson.extras.liveware.extension.call.costanza.callhandling;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;
import com.sonyericsson.extras.liveware.extension.call.SavedCallState;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.costanza.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.call.costanza.log.CallLogContact;
import com.sonyericsson.extras.liveware.extension.util.Dbg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is used as a base for other call handling screens.
 */
public abstract class CallHandlingBaseControl extends ManagedControlExtension {

    /**
     * Result of checkCallAvailability. dialNumber only places the call for CALL_OK and hands any
     * other value back to the caller.
     */
    public static enum CallAvailability {
        CALL_ALREADY_IN_PROGRESS, CALL_ERROR, CALL_OK, CALL_EMERGENCY
    };

    /**
     * Intent extra keys. MAKE_CALL and EXTERNALLY_INITIATED are read as booleans that default to
     * false, and PHONE_NUMBER is read as a string.
     */
    public static final String MAKE_CALL = "MAKE_CALL";

    public static final String PHONE_NUMBER = "PHONE_NUMBER";

    public static final String EXTERNALLY_INITIATED = "EXTERNALLY_INITIATED";

    /**
     * Both times are in milliseconds and are passed to startVibrator in on, off order.
     */
    private static final int VIBRATOR_OFF_TIME = 500;

    private static final int VIBRATOR_ON_TIME = 500;

    private CallLogContact mContact;

    private String mNumber;

    /**
     * Used to turn the speaker on / off.
     */
    protected AudioManager mAudioManager;

    /**
     * Set to true by silenceRinger whichever path silenced the phone, and mirrored into
     * mSavedCallState.
     */
    protected boolean mIsSpeakerMuted;

    /**
     * Used to store the users pre-existing ringer mode
     */
    protected int mOldRingerMode;

    /**
     * True once audioManagerSilenceRinger has changed the ringer mode, so mOldRingerMode holds a
     * value to restore.
     */
    protected boolean mRestoreRingerMode;

    /**
     * Lets vibratorStop skip stopVibrator when this control did not start a vibration.
     */
    private boolean mVibratorOn;

    protected final SavedCallState mSavedCallState = SavedCallState.getInstance();
    
    // Service handle for making phone calls
    protected ITelephony mITelephony;
    
    protected ITelecomService mITelecomService;

    protected TelecomManager mTelecomManager;

    // How long the reject screen should show on incoming call screen
    protected static final int REJECTED_CALL_SCREEN_TIME = 3000;

    /**
     * Constructor
     *
     * @param context The context.
     * @param hostAppPackageName Package of the host application.
     * @param controlManager The control manager being used.
     * @param intent The intent that started current control.
     */
    public CallHandlingBaseControl(Context context, String hostAppPackageName,
            ControlManagerCostanza controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
        // Handles from the control manager are preferred. Reflection is used only when the manager
        // has none.
        mITelephony = controlManager.getTelephony();
        if(mITelephony == null) {
            mITelephony = getTelephony(context);
        }
        
        mITelecomService = controlManager.getTelecom();
        
        if (mITelecomService == null) {
            mITelecomService = getTelecom(context);
        }

        // TelecomManager and TELECOM_SERVICE exist from API 21. Older devices keep null here and
        // use the ITelephony or AudioManager paths.
        mTelecomManager = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? (TelecomManager)mContext
                .getSystemService(Context.TELECOM_SERVICE) : null;
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing or empty number means the control opened for a call already ringing or in
        // progress, so the number comes from the saved call state.
        mNumber = getIntent().getStringExtra(PHONE_NUMBER);
        if (TextUtils.isEmpty(mNumber)) {
            Dbg.d("No phone number in intent, already in a call or incoming call. SavedState: "
                    + mSavedCallState.getState() + " Number: " + mSavedCallState.getNumber());
            mNumber = mSavedCallState.getNumber();
        }
        // Builds the contact now. Since getContact(String) keeps its first instance, the number
        // resolved here fixes the contact for this control.
        getContact();
    }

    /**
     * Gets the CallLogContact for the provided number.
     *
     * @param number The number.
     * @return The CallLogContact.
     */
    protected CallLogContact getContact(String number) {
        // Only the first call creates the contact. Later calls return it even when a different
        // number is passed.
        if (mContact == null) {
            mContact = new CallLogContact(mContext, number);
        }

        return mContact;
    }

    /**
     * Gets the CallLogContact for the current phone number.
     *
     * @return The CallLogContact.
     */
    protected CallLogContact getContact() {
        CallLogContact contact;
        if (!TextUtils.isEmpty(mNumber)) {
            contact = getContact(mNumber);
        } else {
            Dbg.w("Current extension has no phone number, returning empty contact");
            contact = getContact(mNumber);
        }

        return contact;
    }

    /**
     * This method tries to re-retrieve an instance of {@link ITelephony}
     * through reflection.
     */
    private ITelephony getTelephony(Context context) {
        ITelephony telephony = null;
        Dbg.d("Attempting to re-retrieve telephony");

        TelephonyManager telMan = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telMan != null) {
            try {
                Method getITelephony;
                // getDeclaredMethod only searches the runtime class, and setAccessible is needed
                // because the method is hidden. Any of the caught failures leaves the result null.
                getITelephony = telMan.getClass().getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                telephony = (ITelephony)getITelephony.invoke(telMan);
            } catch (NoSuchMethodException e) {
                Dbg.d("No such method (getITelephony), returning null");
            } catch (IllegalArgumentException e) {
                Dbg.d("Illegal argument, returning null");
            } catch (IllegalAccessException e) {
                Dbg.d("Illegal access, returning null");
            } catch (InvocationTargetException e) {
                Dbg.d("InvocationTargetException, returning null");
            }
        } else {
            Dbg.d("TelephonyManager was null, returning null");
        }

        return telephony;
    }
    
    /**
     * This method tries to re-retrieve an instance of {@link ITelecomService}
     * through reflection.
     */
    private ITelecomService getTelecom(Context context) {
        ITelecomService telecom = null;
        Dbg.d("Attempting to re-retrieve telecom");
        
        // Below API 21 there is no TelecomManager, so null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null)
        {
            try {
                Method getTelecomService = telecomManager.getClass().getDeclaredMethod("getTelecomService");
                getTelecomService.setAccessible(true);
                telecom = (ITelecomService) getTelecomService.invoke(telecomManager);
            } catch (Exception e){
                Dbg.d(e.toString());
            }
        }
        else
        {
            Dbg.d("TelecomManager was null, returning null");
        }
        }

        return telecom;
    }

    /**
     * Silence the phone. Tries to do this by using TelecomManager or
     * mITelephony if available, otherwise it will revert to using
     * {@link AudioManager}.
     */
    protected void silenceRinger() {
        Dbg.d("Silence ringer");
        // Order of preference is TelecomManager, then ITelephony, then AudioManager. The first two
        // also fall back to AudioManager if their call throws.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && mTelecomManager != null) {
            silenceRingerWithTelecom();
        } else {
            if (mITelephony != null) {
                silenceRingerWithITelephony();
            } else {
                audioManagerSilenceRinger();
            }
        }
        mIsSpeakerMuted = true;
        mSavedCallState.setMutedState(mIsSpeakerMuted);
    }

    /**
     * Silence the ringer with the use of the TelecomManager.
     */
    protected void silenceRingerWithTelecom() {
        try {
            Method silenceRinger;
            silenceRinger = mTelecomManager.getClass().getDeclaredMethod("silenceRinger");
            silenceRinger.setAccessible(true);
            silenceRinger.invoke(mTelecomManager);
        } catch (Exception e) {
            Dbg.d("We could not access silenceRinger: " + e.getMessage());
            Dbg.w("Reverting to audio manager");
            audioManagerSilenceRinger();
        }
    }

    /**
     * Silence the ringer with the use of the ITelephony interface.
     */
    protected void silenceRingerWithITelephony() {
        try {
            mITelephony.silenceRinger();
        } catch (Exception e) {
            Dbg.w("Reverting to audio manager");
            audioManagerSilenceRinger();
        }
    }

    /**
     * Silence the ringer with {@link AudioManager}.
     */
    private void audioManagerSilenceRinger() {
        // The previous mode is kept and flagged so it can be restored after the call.
        mOldRingerMode = mAudioManager.getRingerMode();
        mRestoreRingerMode = true;
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Answer a call. Uses TelecomManager on API 21 and above, otherwise
     * {@link ITelephony} if it has been initiated.
     *
     * @return true if Answer was called with correct interface otherwise false.
     */
    protected boolean answerCall() {
        Dbg.d("Answer");
        // From API 21 on, ITelephony is never tried. A null mTelecomManager fails inside the try
        // of answerWithTelecomManager, which then returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return answerWithTelecomManager(mTelecomManager);

        } else {
            if (mITelephony != null) {
                return answerWithITelephony(mITelephony);
            }
            Dbg.d("Answer failed with mITelecomService and mITelephony");
            return false;
        }
    }

    protected boolean answerWithITelephony(ITelephony itelephony) {
        Dbg.d("Answer, trying to use mITelephony");
        try {

            // Silenced first so the ringtone stops before the call is answered.
            itelephony.silenceRinger();
            itelephony.answerRingingCall();
            Dbg.d("Answered with mITelephony");
            return true;
        } catch (Exception e) {

            Dbg.w("Answer failed with mITelephony", e);
            return false;
        }
    }

    protected boolean answerWithTelecomManager(TelecomManager telecomManager) {
        boolean success = true;
        Dbg.d("Answer, trying to use TelephonyManager");
        try {
            // Both methods are looked up before either is invoked. If acceptRingingCall is
            // missing, the ringer is not silenced either and false is returned.
            Method acceptRingingCall = telecomManager.getClass().getDeclaredMethod("acceptRingingCall");
            acceptRingingCall.setAccessible(true);

            Method silenceRinger = telecomManager.getClass().getDeclaredMethod("silenceRinger");
            silenceRinger.setAccessible(true);

            silenceRinger.invoke(telecomManager);
            acceptRingingCall.invoke(telecomManager);
            Dbg.d("Answered with TelecomManager");
        } catch (Exception e) {
            Dbg.w("Answer failed with TelecomManager", e);
            success = false;
        }

        return success;
    }

    /**
     * Hang up a call.
     *
     * @return If true the call ended successfully. If false it failed.
     */
    protected boolean endCall() {
        Dbg.d("End Call");
        boolean endCallSuccess;
        try {
            // A null mITelephony throws inside the try and is reported as false, like any other
            // failure.
            endCallSuccess = mITelephony.endCall();
        } catch (Exception | NoSuchMethodError e) {
            Dbg.w("End call failed.", e);
            endCallSuccess = false;
        }
        return endCallSuccess;
    }

    /**
     * Start the dialing process.
     *
     * @return The availability of a call.
     */
    protected CallAvailability dialNumber() {
        return dialNumber(mNumber);
    }

    /**
     * Start the dialing process using a supplied phone number.
     *
     * @param number The number to dial.
     * @return The availability of a call.
     */
    protected CallAvailability dialNumber(String number) {
        CallAvailability availability = CostanzaPhoneUtils.checkCallAvailability(mContext, number);
        if (availability == CallAvailability.CALL_OK) {
            // The call is placed only for CALL_OK. Availability is returned unchanged so callers
            // can react to errors or a call already running.
            String callstring = formatPhoneNumberString(number);
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(callstring));
            // Needed because mContext is not necessarily an Activity. ACTION_CALL dials directly
            // and needs the CALL_PHONE permission.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(callIntent);
        }

        return availability;
    }

    /**
     * Depending on which type of number (USSD or not) we format it correctly.
     * Encodes the "#" character at the end of a number if the number starts
     * with a "*" character.
     */
    private String formatPhoneNumberString(String number) {
        String callstring;
        // number must be non-null. A trailing '#' would start a URI fragment and be dropped, so
        // for codes starting with '*' it is percent-encoded: "*100#" becomes "tel:*100%23". Other
        // numbers are used unchanged.
        if (number.startsWith("*") && number.endsWith("#")) {
            callstring = number.substring(0, number.length() - 1);
            callstring += Uri.encode("#");
            Dbg.d("USSD call being made");
        } else {
            callstring = number;
            Dbg.d("Non USSD call being made");
        }

        return "tel:" + callstring;
    }

    /**
     * Starts the vibrator.
     */
    protected void vibratorStart() {
        startVibrator(VIBRATOR_ON_TIME, VIBRATOR_OFF_TIME, -1);
        mVibratorOn = true;
    }

    /**
     * Stops the vibrator.
     */
    protected void vibratorStop() {
        // stopVibrator is only called after vibratorStart, and only once per start.
        if (mVibratorOn) {
            stopVibrator();
            mVibratorOn = false;
        }
    }
}
