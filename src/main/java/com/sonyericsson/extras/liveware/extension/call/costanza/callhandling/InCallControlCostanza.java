/*
 * The in-call screen shows the caller, the time elapsed since the call start kept in
 * SavedCallState, and a volume bar, with buttons for volume, hang-up and the phonebook. onStart
 * creates the handler, parses a layout to route clicks, builds the bar paints and then either
 * dials, starts the timer or closes the screen. The timer runnable reposts itself every second
 * until it is removed. When the saved state turns idle, or a hang-up succeeds, the standby layout
 * is shown and the control closes after REJECTED_CALL_SCREEN_TIME. Volume reads and changes use
 * the Bluetooth SCO stream when SCO is on and a headset is connected, and the voice call stream
 * otherwise.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.callhandling;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.log.CallLogContact;
import com.sonyericsson.extras.liveware.extension.call.costanza.phonebook.ContactDataHelper;
import com.sonyericsson.extras.liveware.extension.call.costanza.phonebook.PhoneBookDynamicQuickSelectControl;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The incall screen. This screen is responsible for showing a call and
 * its duration and keep control of the audio volume.
 */
@SuppressLint("SimpleDateFormat")
public class InCallControlCostanza extends CallHandlingBaseControl {

    /**
     * Created in onStart and used for every timer and delayed-close post, so startCallTimer and
     * closeControlDelayed only work after onStart has run.
     */
    private Handler mHandler;

    // Duration formats
    private String mLastKnownCallLength;

    /**
     * Used for calls of one hour or more; the constructor sets it to UTC so a millisecond
     * difference formats as elapsed hours, minutes and seconds.
     */
    DateFormat timeDateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Used below one hour, for example 125000 ms formats as 02:05.
     */
    DateFormat shorterDateFormat = new SimpleDateFormat("mm:ss");

    // Time and volume bar update speed. Time updates are in milliseconds.
    private static final long TIMER_UPDATE_DELAY = 1000L;

    /**
     * Height in pixels of the bitmap drawn by getCurrentVolumeBitmap.
     */
    private static final int VOLUME_BAR_HEIGHT = 4;

    /**
     * Full width in pixels of the bar; the filled part is this width scaled by volume over max.
     */
    private static final int VOLUME_BAR_WIDTH = 154;

    // Paint used for painting the volume bar.
    private Paint mVolumeOnPaint;

    /**
     * Fills the part of the bar to the right of the current volume.
     */
    private Paint mVolumeOffPaint;

    // Parsed layout used for click handling.
    private ControlViewGroup mLayout;

    // Cached bundle used to display the layout quickly.
    private Bundle[] mLayoutBundle;

    /*
     * Updates the date and time display.
     */
    Runnable mTimerUpdater = new Runnable() {
        public void run() {
            // Reposting before the update keeps the display ticking each second until
            // stopCallTimer removes the pending post.
            mHandler.postDelayed(mTimerUpdater, TIMER_UPDATE_DELAY);
            updateTimerDisplay();
        }
    };

    /**
     * Generic runnable object used to close the control.
     */
    Runnable mCloseScreenRunnable = new Runnable() {
        public void run() {
            // Posted by closeControlDelayed; onStop removes any pending instance so it cannot fire
            // after the control stops.
            mControlManager.onBack();
        }
    };

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param hostAppPackageName Package of the host application.
     * @param controlManager The control manager being used.
     * @param intent The intent that started current control.
     */
    public InCallControlCostanza(Context context, String hostAppPackageName,
            ControlManagerCostanza controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
        // Elapsed times are formatted as UTC dates, so that the local zone's offset is not added.
        timeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        shorterDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must exist before setupCall, because startCallTimer posts to it.
        mHandler = new Handler();
        // Clicks are resolved against the full in-call layout even when the variant without
        // hang-up is shown, so this must run before any click arrives.
        setupClickables(mContext);
        setupPaint();
        setupCall();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes pending timer and close posts so neither runs after the control has stopped.
        stopCallTimer();
        if (mHandler != null) {
            mHandler.removeCallbacks(mCloseScreenRunnable);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The bundles are built on the first call and cached, so contact data is read only once
        // per control.
        Bundle[] layoutReferencesAndValues = createBundleForContact(getContact());
        // The hang-up layout is shown only when an ITelephony handle exists, since endCall goes
        // through it.
        if (mITelephony != null) {
            showLayout(R.layout.layout_in_call, layoutReferencesAndValues);
        } else {
            showLayout(R.layout.layout_in_call_no_hangup, layoutReferencesAndValues);
        }
        updateVolumeBar();
    }

    @Override
    public void onObjectClick(ControlObjectClickEvent event) {
        Dbg.d("onObjectClick() " + event.getClickType());
        // A reference of -1 means the click hit no layout object; other references go to the
        // parsed layout, which calls the listeners set in setupClickables.
        if (event.getLayoutReference() != -1) {
            mLayout.onClick(event.getLayoutReference());
        }
    }

    @Override
    public void onDoAction(int requestCode, Bundle data) {
        if (requestCode == ControlManagerCostanza.REQUEST_CODE_CALL_STATE_CHANGE) {
            // The state and number are read from the shared SavedCallState, not from the data
            // bundle.
            onCallStateChanged(mSavedCallState.getState(), mSavedCallState.getNumber());
        }
    }

    /**
     * Called by {@link #onStart()} to setup paints for the volume bar.
     */
    private void setupPaint() {
        mVolumeOnPaint = new Paint();
        mVolumeOffPaint = new Paint();
        int volumeOnColor = mContext.getResources().getColor(R.color.volume_bar_on);
        int volumeOffColor = mContext.getResources().getColor(R.color.volume_bar_off);
        mVolumeOnPaint.setColor(volumeOnColor);
        mVolumeOffPaint.setColor(volumeOffColor);
    }

    /**
     * Called by {@link #onStart()} to initiate the call and bring us into the
     * call screen.
     */
    private void setupCall() {
        // The cases are tried in order: our own dial request, then an externally started call,
        // then any non-idle saved state; otherwise the screen closes.
        boolean shouldStartCall = getIntent().getBooleanExtra(MAKE_CALL, false);
        boolean shouldStartTimer = getIntent().getBooleanExtra(EXTERNALLY_INITIATED, false);
        if (shouldStartCall) {
            CallAvailability dialSuccess = dialNumber();
            if (dialSuccess != CallAvailability.CALL_OK) {
                Dbg.d("Call not made due to some error, exiting screen");
                // Any availability other than CALL_OK means dialNumber started no call activity,
                // so the screen closes without a timer.
                mControlManager.onBack();
            } else {
                startCallTimer();
                // Clearing the flag stops a later onStart with the same intent from dialing a
                // second time.
                getIntent().putExtra(MAKE_CALL, false);
            }
        } else if (shouldStartTimer) {
            Dbg.d("Starting timer, externally dialed");
            startCallTimer();
        } else if (mSavedCallState.getState() != TelephonyManager.CALL_STATE_IDLE) {
            Dbg.d("Starting timer, not dialing ourselves");
            startCallTimer();
        } else {
            Dbg.d("Call ended, exiting screen");
            mControlManager.onBack();
        }
    }

    private void onCallStateChanged(int state, String incomingNumber) {
        Dbg.d("onCallStateChanged: " + state + " " + incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Dbg.d("Call ended, showing standby screen");
                // Idle means the call is over: the standby layout keeps the last duration on
                // screen until the delayed close.
                closeControlDelayed();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Dbg.d("Ringing");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Dbg.d("Off hook");
                break;
            default:
                break;
        }
    }
    
    void startCallTimer() {
        Dbg.d("Starting timer");
        // A plain post gives an immediate first update; later ones come from the runnable's own
        // delayed repost.
        mHandler.post(mTimerUpdater);
    }

    void stopCallTimer() {
        Dbg.d("Stopping timer");
        mHandler.removeCallbacks(mTimerUpdater);
    }

    /**
     * Called by {@link #mTimerUpdater} runnable every second. Displays how long
     * a call has gone on.
     */
    protected void updateTimerDisplay() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - mSavedCallState.getCallStartTime();
        Date date = new Date(diff);
        String formattedDate;
        // A start time of 0 means no start is known, so a placeholder is shown instead of the time
        // since the epoch.
        if (mSavedCallState.getCallStartTime() == 0) {
            formattedDate = "-:-";
        } else if (diff < (1000 * 60 * 60)) {
            formattedDate = shorterDateFormat.format(date);
        } else {
            formattedDate = timeDateFormat.format(date);
        }
        // Kept so showStandbyLayout can still show the final duration after the timer stops.
        mLastKnownCallLength = formattedDate;

        sendText(R.id.call_duration, formattedDate);
    }

    private void setupClickables(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This view is only parsed for click routing and is never displayed itself.
        View layout = inflater.inflate(R.layout.layout_in_call, null);
        mLayout = parseLayout(layout);
        if (mLayout != null) {
        	ControlView btnVolumeDown = mLayout.findViewById(R.id.btn_vol_down);
        	btnVolumeDown.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                    Dbg.d("Volume down clicked");
                    volumeDown();
                    updateVolumeBar();
                }
            });

        	ControlView btnVolumeUp = mLayout.findViewById(R.id.btn_vol_up);
        	btnVolumeUp.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                    Dbg.d("Volume up clicked");
                    volumeUp();
                    updateVolumeBar();
                }
            });
            ControlView btnHangUp = mLayout.findViewById(R.id.btn_hang_up);
            // The hang-up listener is attached only when the parsed layout contains that button.
            if(btnHangUp != null) {
            	btnHangUp.setOnClickListener(new ControlView.OnClickListener() {

                    @Override
                    public void onClick() {
                        Dbg.d("Hang up clicked");
                        // endCall returns false when the call could not be ended, and then the
                        // screen stays open.
                        boolean success = endCall();
                        if (success) {
                            closeControlDelayed();
                        }
                    }
                });
            }
        	ControlView btnPhoneBook = mLayout.findViewById(R.id.btn_phonebook);
        	btnPhoneBook.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(mContext,
                            PhoneBookDynamicQuickSelectControl.class);
                    // The phonebook opens as another control through the control manager.
                    mControlManager.startControl(intent);
                }
            });
        }
    }

    protected void closeControlDelayed() {
        stopCallTimer();
        showStandbyLayout();
        // Removing before posting means repeated calls, such as an idle state change after a
        // hang-up, leave a single close with a restarted delay.
        mHandler.removeCallbacks(mCloseScreenRunnable);
        mHandler.postDelayed(mCloseScreenRunnable, REJECTED_CALL_SCREEN_TIME);
    }
    
    private void showStandbyLayout() {
        // The array returned is the cached one, so the duration bundle placed at index 3 below
        // also stays in mLayoutBundle for later onResume calls.
        Bundle[] layoutReferenceAndValue = createBundleForContact(getContact());

        Bundle durationBundle = new Bundle();
        durationBundle.putInt("layout_reference", R.id.call_duration);
        durationBundle.putString("text_from extension", mLastKnownCallLength);

        // Index 3 is the duration slot in the order set by createBundleForContact.
        layoutReferenceAndValue[3] = durationBundle;

        showLayout(R.layout.layout_in_call_standby, layoutReferenceAndValue);
    }
    
    private Bundle[] createBundleForContact(CallLogContact contact) {
        Bundle[] layoutReferenceAndValues;
        // Once cached, the contact argument is not read again.
        if (mLayoutBundle != null) {
            layoutReferenceAndValues = mLayoutBundle;
        } else {
            Bundle contactNameBundle = new Bundle();
            contactNameBundle.putInt("layout_reference", R.id.contact_name);

            String name;
            if (!TextUtils.isEmpty(contact.getName())) {
                name = contact.getName();
            } else {
                // An empty or null name falls back to the unknown-caller string.
                name = mContext.getString(R.string.callerinfo_unknown);
            }
            contactNameBundle.putString("text_from extension", name);

            Bundle contactImageBundle = new Bundle();
            contactImageBundle.putInt("layout_reference", R.id.contact_icon);

            Uri photoUri = contact.getPhotoUri(true);
            // Without a photo URI the image bundle carries only its layout reference.
            if (photoUri != null) {
                byte[] thumbnail = ContactDataHelper.getContactPhoto(mContext, photoUri.toString());
                contactImageBundle.putByteArray("widget_image_data", thumbnail);
            }

            int callIconBitmapId = contact.getIconBitmapId();
            Bundle callIconBundle = new Bundle();
            callIconBundle.putInt("layout_reference", R.id.call_type_icon);
            callIconBundle.putString("data_uri",
                    ExtensionUtils.getUriString(mContext, callIconBitmapId));

            Bundle durationBundle = new Bundle();
            durationBundle.putInt("layout_reference", R.id.call_duration);
            // Starts blank; the running timer fills it through sendText.
            durationBundle.putString("text_from extension", "");

            Bundle numberBundle = new Bundle();
            numberBundle.putInt("layout_reference", R.id.contact_number);
            String number = contact.getDisplayPhoneNumber();
            numberBundle.putString("text_from extension", number);

            // This order is relied on: showStandbyLayout replaces index 3 as the duration entry.
            layoutReferenceAndValues = new Bundle[5];
            layoutReferenceAndValues[0] = contactImageBundle;
            layoutReferenceAndValues[1] = callIconBundle;
            layoutReferenceAndValues[2] = contactNameBundle;
            layoutReferenceAndValues[3] = durationBundle;
            layoutReferenceAndValues[4] = numberBundle;
            mLayoutBundle = layoutReferenceAndValues;
        }
        return layoutReferenceAndValues;
    }

    /**
     * Shows the volume bar in current volume level.
     */
    private void updateVolumeBar() {
        sendImage(R.id.volume_bar, getCurrentVolumeBitmap());
    }

    /**
     * Creates a bitmap used for drawing the volume bar.
     *
     * @return The volume bar as a Bitmap.
     */
    private Bitmap getCurrentVolumeBitmap() {
        int stream = getStream();
       int max;
       int volume;
       try {
           // If querying the chosen stream throws, the voice call stream's values are used
           // instead.
           max = mAudioManager.getStreamMaxVolume(stream);
           volume = mAudioManager.getStreamVolume(stream);
           }
       catch (Exception e) {
           max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
           volume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
       }

        Dbg.d("showCurrentVolume max:" + max + " volume:" + volume);
        // Multiplying before dividing keeps the integer result from truncating to zero, e.g.
        // volume 3 of max 5 gives 3 * 154 / 5 = 92 filled pixels.
        int indicatorLength = volume * VOLUME_BAR_WIDTH / max;
        // ARGB_4444 uses two bytes per pixel for this small two-colour bitmap.
        Bitmap.Config config = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = Bitmap.createBitmap(VOLUME_BAR_WIDTH, VOLUME_BAR_HEIGHT, config);
        Canvas canvas = new Canvas(bitmap);

        // Draw on section
        RectF onRect = new RectF(0, 0, indicatorLength, VOLUME_BAR_HEIGHT);
        canvas.drawRect(onRect, mVolumeOnPaint);

        // Draw off section
        RectF offRect = new RectF(onRect.right, 0, VOLUME_BAR_WIDTH,
                VOLUME_BAR_HEIGHT);
        canvas.drawRect(offRect, mVolumeOffPaint);
        return bitmap;
    }

    /**
     * Increase the user volume.
     */
    protected void volumeUp() {
    	try {
            // Flags of 0 ask for no system volume UI and no feedback sound.
            mAudioManager.adjustStreamVolume(getStream(),
                	AudioManager.ADJUST_RAISE,
                	0);
    	} catch (Exception e) {
            // A failure on the chosen stream falls back to raising the voice call stream.
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                	AudioManager.ADJUST_RAISE,
                	0);
    	}

        updateVolumeBar();
    }

    /**
     * Decrease the user volume.
     */
    protected void volumeDown() {
    	try {
            mAudioManager.adjustStreamVolume(getStream(),
                	AudioManager.ADJUST_LOWER,
                	0);
    	} catch (Exception e) {
            // A failure on the chosen stream falls back to lowering the voice call stream.
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                	AudioManager.ADJUST_LOWER,
                	0);
    	}

        updateVolumeBar();
    }

    protected int getStream() {
        // The voice call stream is the default whenever Bluetooth output is not detected.
        int stream = AudioManager.STREAM_VOICE_CALL;
        Dbg.d("Is Bluetooth output used? : " + isBluetoothOutputUsed());
        if (isBluetoothOutputUsed()) {
            stream = AudioManager.STREAM_BLUETOOTH_SCO;
        }
        return stream;
    }

    protected boolean isBluetoothOutputUsed() {
        // Both conditions are required: SCO audio must be on and the headset profile must report
        // connected.
        return mAudioManager.isBluetoothScoOn() && isUsingBTHeadSet();
    }
    @SuppressLint("NewApi")
    protected boolean isUsingBTHeadSet() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only STATE_CONNECTED counts; connecting or disconnecting states return false.
        return bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
            	BluetoothProfile.STATE_CONNECTED;
    }
}
