/*
 * Shows the incoming-call screen on the accessory and turns its button presses into call actions:
 * mute the ringer, reject with a message, hang up, or answer. onStart inflates the layout once and
 * binds listeners to its buttons. onResume checks that the saved call state is still ringing,
 * picks one of three layouts and fills it with contact details. Host clicks are routed through
 * mLayout to those listeners. Call-state changes arrive through onDoAction and either go back
 * (idle) or switch to InCallControlCostanza (off hook).
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.callhandling;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.call.CallPreferences;
import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.costanza.log.CallLogContact;
import com.sonyericsson.extras.liveware.extension.call.costanza.phonebook.ContactDataHelper;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

public class IncomingCallControlCostanza extends CallHandlingBaseControl {

    private AudioManager mAudioManager;
    private ControlViewGroup mLayout;

    /**
     * Create Incoming call control.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of this control.
     * @param intent Intent receive by the control
     */
    public IncomingCallControlCostanza(final Context context, final String hostAppPackageName,
            final ControlManagerCostanza controlManager, final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The audio manager is fetched here because onStop needs it to restore the ringer mode, so
        // onStop must not run without a prior onStart.
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        // setupClickables must run before any click arrives, because onObjectClick dispatches
        // through the mLayout it builds.
        setupClickables(mContext);
        getIntent().putExtra("EXTENSION_OVERRIDES_BACK", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Puts back the ringer mode saved in mOldRingerMode only when mRestoreRingerMode is set.
        // The flag is then cleared so a later stop without a new silence does not overwrite the
        // user's ringer mode again.
        if (mRestoreRingerMode) {
            mAudioManager.setRingerMode(mOldRingerMode);
        }
        mRestoreRingerMode = false;
        vibratorStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        setScreenState(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mute state is re-read from the saved call state on every resume, so a mute done
        // before a pause still stops the vibrator from restarting.
        mIsSpeakerMuted = mSavedCallState.getMutedState();
        if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_RINGING) {
            // Show screen when ringing.
            setScreenState(2);
            // Only start vibrator when screen resumes if the phone is not silenced
            if(!mIsSpeakerMuted) {
                Dbg.d("Vibrator has not been muted, starting vibrator");
                vibratorStart();
            }
            // Layout choice: if answering is enabled in preferences and mITelephony is non-null,
            // the full layout is used. With mITelephony non-null but answering disabled, the
            // answer button is dropped. With mITelephony null, both answer and hang-up are
            // dropped.
            boolean isAnswerAvailable = CallPreferences.isAnswerAvailble(mContext);
            Bundle[] bundleForContact = createBundleForContact(getContact());
            if (isAnswerAvailable && mITelephony != null) {
                showLayout(R.layout.layout_incoming_call, bundleForContact);
            } else if (mITelephony != null) {
                showLayout(R.layout.layout_incoming_call_no_answer, bundleForContact);
            } else {
                showLayout(R.layout.layout_incoming_call_no_answer_no_hangup, bundleForContact);
            }
        } else {
            // Any state other than ringing means the call was answered or ended while paused, so
            // the control leaves instead of showing a stale incoming screen.
            Dbg.w("Incoming Call: Invalid call state: " + mSavedCallState.getState());
            mControlManager.onBack();
        }
    }

    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
        Dbg.d("onObjectClick() " + event.getClickType());
        // A layout reference of -1 means the click hit no known object, so it is ignored. Any
        // other value is passed to mLayout, which calls the listener bound to that id in
        // setupClickables.
        if (event.getLayoutReference() != -1) {
            mLayout.onClick(event.getLayoutReference());
        }
    }

    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        // Every key event is swallowed, so hardware keys cannot leave or act on the incoming-call
        // screen.
        Dbg.d("onKey in incoming extension, doing nothing");
    }

    @Override
    public void onDoAction(final int actionId, final Bundle data) {
        if (actionId == ControlManagerCostanza.REQUEST_CODE_CALL_STATE_CHANGE) {
            // The data bundle is not read. The current state and number come from mSavedCallState,
            // which is expected to have been updated before this action is delivered.
            onCallStateChanged(mSavedCallState.getState(), mSavedCallState.getNumber());
        }
    }

    private void onCallStateChanged(int state, String incomingNumber) {
        Dbg.d("onCallStateChanged: " + state + " " + incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Call ended, show standby screen
                Dbg.d("Call ended, showing standby screen");
                mControlManager.onBack();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Dbg.d("Ringing");
                break;
            // Off hook means the call was answered (possibly on the phone itself), so the in-call
            // control takes over.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                showInCallControl();
                Dbg.d("Off hook");
                break;
            default:
                break;
        }
    }

    private void setupClickables(final Context context) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Listeners are bound on the full incoming-call layout, which holds every button. The
        // reduced layouts shown in onResume reuse the same ids, so the same mLayout dispatches for
        // whichever layout is on screen.
        View layout = inflater.inflate(R.layout.layout_incoming_call, null);
        mLayout = parseLayout(layout);
        if (mLayout != null) {
            ControlView mute = mLayout.findViewById(R.id.btn_mute);
            mute.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    // Guarded by mIsSpeakerMuted, so a press while already muted does nothing.
                    // Otherwise it silences and stops vibration, then swaps the mute button's
                    // image to show the muted state.
                    if(!mIsSpeakerMuted)
                    {
                        silenceRinger();
                        vibratorStop();
                        sendImage(R.id.btn_mute, R.drawable.mute_icon_transparent);
                    }
                }
            });

            ControlView rejectWithMessage =
                    mLayout.findViewById(R.id.reject_with_message);
            rejectWithMessage.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    // The ringer and vibrator are stopped before ending the call, and the message
                    // input is opened afterwards with the contact's display number as the
                    // recipient.
                    silenceRinger();
                    vibratorStop();
                    endCall();
                    getIntent().putExtra("EXTENSION_NO_HISTORY", false);
                    CostanzaPhoneUtils.openInputEngine(mContext, mHostAppPackageName,
                            mControlManager, getContact().getDisplayPhoneNumber(),
                            new CostanzaPhoneUtils.MessageDoneListener() {
                        @Override
                        public void onDone(int msgType) {
                        }
                    });
                }
            });

            ControlView hangUp = mLayout.findViewById(R.id.btn_hang_up);
            // Only the hang-up button is null-checked here.
            if (hangUp != null) {
                hangUp.setOnClickListener(new ControlView.OnClickListener() {
                    @Override
                    public void onClick() {
                        boolean ended = endCall();
                        // Goes back only when endCall reports success. A failed hang-up leaves the
                        // incoming screen up.
                        if (ended) {
                            mControlManager.onBack();
                        }
                    }
                });
            }
            ControlView answer = mLayout.findViewById(R.id.btn_answer);
            // The preference is read once at start. If it is later enabled, onResume can show the
            // answer button, but no listener is bound to it until the next onStart.
            boolean isAnswerAvailable = CallPreferences.isAnswerAvailble(mContext);
            if (isAnswerAvailable) {
                answer.setOnClickListener(new ControlView.OnClickListener() {
                    @Override
                    public void onClick()
                    {
                        answerCall();
                        // Switches to the in-call control right after answering, without waiting
                        // for the off-hook state change.
                        showInCallControl();
                    }
                });
            }
        }
    }

    /**
     * Tries to answer the call by broadcasting a headset button release
     * followed by a headset unplug event.
     */
    @SuppressWarnings("unused")
    private void answerCallHack() {
        Dbg.d("AnswerCallHack");
        // First ordered broadcast
        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent buttonUpEvent = new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_HEADSETHOOK);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, buttonUpEvent);
        mContext.sendOrderedBroadcast(buttonUp,
                "android.permission.CALL_PRIVILEGED");

        // Second ordered broadcast
        Intent headsetUnpluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
        headsetUnpluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        headsetUnpluggedIntent.putExtra("state", 0);
        headsetUnpluggedIntent.putExtra("name", "Headset");
        try {
            mContext.sendOrderedBroadcast(headsetUnpluggedIntent, null);
        } catch (Exception e) {
            Dbg.e("Could not send Call Answer boardcast", e);
        }
    }

    /**
     * Builds the five bundles that fill the incoming-call layout, each tagged with the
     * layout_reference of the view it targets. The order is image, call-type icon, name, number
     * label, number.
     */
    private Bundle[] createBundleForContact(CallLogContact contact) {
        Bundle name = new Bundle();
        name.putInt("layout_reference", R.id.contact_name);
        // TextUtils.isEmpty covers both null and "", so a caller with no stored name gets the
        // localized unknown-caller string instead.
        if (!TextUtils.isEmpty(contact.getName())) {
            name.putString("text_from extension", contact.getName());
        } else {
            name.putString("text_from extension",
                    mContext.getString(R.string.callerinfo_unknown));
        }
        Bundle image = new Bundle();
        image.putInt("layout_reference", R.id.contact_icon);
        Uri photoUri = contact.getPhotoUri(true);
        // With no photo URI, the icon bundle is still sent but carries no image data.
        if (photoUri != null) {
            byte[] photoData =
                    ContactDataHelper.getContactPhoto(mContext,
                            photoUri.toString());
            image.putByteArray("widget_image_data", photoData);
        }

        Bundle callType = new Bundle();
        callType.putInt("layout_reference", R.id.call_type_icon);
        callType.putString("data_uri",
                ExtensionUtils.getUriString(mContext,
                        contact.getIconBitmapId()));

        Bundle label = new Bundle();
        label.putInt("layout_reference",
                R.id.contact_number_label);
        label.putString("text_from extension", contact.getLabel());

        Bundle number = new Bundle();
        number.putInt("layout_reference", R.id.contact_number);
        number.putString("text_from extension", contact.getDisplayPhoneNumber());
        Bundle[] data = new Bundle[5];
        data[0] = image;
        data[1] = callType;
        data[2] = name;
        data[3] = label;
        data[4] = number;
        return data;
    }

    private void showInCallControl() {
        Intent intent = new Intent(mContext, InCallControlCostanza.class);
        mControlManager.startControl(intent);
    }
}
