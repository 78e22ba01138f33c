/*
 * Runs the extension service: it registers with the host, watches phone call state and outgoing
 * calls, and drives one control per host. onCreate registers a receiver for outgoing-call
 * requests, a call-state listener and a new-outgoing-call receiver. It then gets the internal
 * telephony and telecom interfaces through reflection and, while the stored state is unknown,
 * probes whether answering works, saving the result in CallPreferences. Call-state changes update
 * mPhoneIsBusy and the shared SavedCallState. Ringing starts or notifies controls on every
 * registered host, while other states only notify running controls. onDestroy unregisters what
 * onCreate registered.
 */
package com.sonyericsson.extras.liveware.extension.call;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;
import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.newman.ControlManagerNewman;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateFactory;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Handles registration to SW2 and receives call requests from sources in
 * the phone. Forwards the requests to a specified AEA application.
 */
public class CallService extends ExtensionService {

    /**
     * Written by both the call-state listener and the outgoing-call receiver. While it is true,
     * requests to place a call get an error broadcast instead.
     */
    private boolean mPhoneIsBusy = false;

    private CallReceiver mCallReceiver = null;

    /**
     * Created along with the service and handed to every control that createControlExtension
     * builds.
     */
    private Handler mHandler = new Handler();

    private CallStateListener mCallStateListener = null;

    private OutgoingCallReceiver mOutgoingCallReceiver = null;

    /**
     * Instance from SavedCallState.getInstance(). The receivers and the listener write the number
     * and state into it.
     */
    private SavedCallState mSavedCallState = null;

    /**
     * Stays null if the reflective lookup fails; controls receive whatever value it holds.
     */
    private ITelephony mITelephony = null;

    private ITelecomService mITelecomService = null;

    private TelecomManager mTelecomManager = null;

    public CallService() {
        super(CallExtension.EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dbg.d("CallService: onCreate");

        // Must be set before the receivers and listener are registered below, because their
        // callbacks use it.
        mSavedCallState = SavedCallState.getInstance();

        mCallReceiver = new CallReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.sonyericsson.extras.liveware.aef.extensions.call.outgoing");
        // Only a sender that may place calls itself can ask for one.
        registerReceiver(mCallReceiver, filter, Manifest.permission.CALL_PHONE, null);

        mCallStateListener = new CallStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Without a telephony manager, the answer state is reset to unknown and the service stops.
        // The call-request receiver registered above stays registered until onDestroy.
        if (telephonyManager == null){
            Dbg.e("No telephony manager found. Extension service will exit");
            mCallStateListener = null;
            CallPreferences.setAnswerAvailable(this, CallPreferences.ANSWER_AVAILABLE_UNKNOWN);
            stopSelf();
        } else {

            // TelecomManager exists only from Lollipop; on older releases mTelecomManager stays
            // null and only ITelephony is used.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mTelecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                if (mTelecomManager == null) {
                    Dbg.e("No telecom manager found. Extension service will exit");
                }
            }

            telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            mOutgoingCallReceiver = new OutgoingCallReceiver();
            this.registerReceiver(mOutgoingCallReceiver, new
                    IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL), Manifest.permission.CALL_PHONE, null);

            try {
                // getITelephony is a non-public TelephonyManager method, reached through
                // reflection with setAccessible. getTelecomService is fetched the same way below.
                Method method = telephonyManager.getClass().getDeclaredMethod("getITelephony");
                method.setAccessible(true);
                mITelephony = (ITelephony) method.invoke(telephonyManager);
                Dbg.d("Telephony available: " + (mITelephony != null));

                if (mTelecomManager != null) {
                    Method methodTelecom = mTelecomManager.getClass().getDeclaredMethod("getTelecomService");
                    methodTelecom.setAccessible(true);
                    mITelecomService = (ITelecomService) methodTelecom
                            .invoke(mTelecomManager);
                    Dbg.d("TelecomService available: " + (mITelecomService != null));
                }

                // The probe runs only while the stored state is unknown. Normally that means once,
                // or again after the reset in the no-telephony path.
                if (!CallPreferences.isAnswerAvailbleStateKnown(this)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        if (mTelecomManager != null) {
                            Method isRingingMethod = mTelecomManager.getClass().getDeclaredMethod("isRinging");
                            isRingingMethod.setAccessible(true);
                            Boolean isRinging = (Boolean) isRingingMethod.invoke(mTelecomManager);

                            // While nothing is ringing, calling the accept method serves only to
                            // test that it can be called. Returning normally records answering as
                            // available. If a call is ringing, nothing is saved and the probe runs
                            // again on the next onCreate.
                            if (!isRinging) {
                                mITelecomService.acceptRingingCall();
                                CallPreferences.setAnswerAvailable(this, CallPreferences.ANSWER_IS_AVAILABLE);
                            }
                        }
                    } else {
                        if (!mITelephony.isRinging()) {
                            mITelephony.answerRingingCall();
                            CallPreferences.setAnswerAvailable(this, CallPreferences.ANSWER_IS_AVAILABLE);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from reflection or from the probe call, such as a security or
                // null-pointer exception, records answering as not available.
                setAnswerNotAvailable();
                Dbg.d("We could not access answerRingingCall: " + e.getMessage());
            } catch (NoSuchMethodError err) {
                // NoSuchMethodError is an Error rather than an Exception, so it needs its own
                // catch to record the same result.
                setAnswerNotAvailable();
                Dbg.d("We could not access NoSuchMethodError: " + err.getMessage());
            }
        }
    }

    private void setAnswerNotAvailable() {
        Dbg.d("Answer not accessible. Disable answer button.");
        CallPreferences.setAnswerAvailable(this, CallPreferences.ANSWER_IS_NOT_AVAILABLE);
    }

    @Override
    public void onDestroy() {
        Dbg.d("onDestroy");

        if (mCallReceiver != null) {
            unregisterReceiver(mCallReceiver);
            mCallReceiver = null;
        }

        // The listener is non-null only when onCreate found a telephony manager, which is why
        // getSystemService is used here without a null check.
        if (mCallStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager)
                    getSystemService(TELEPHONY_SERVICE);
            // LISTEN_NONE stops further call-state callbacks to this listener.
            telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mCallStateListener = null;
        if (mOutgoingCallReceiver != null) {
            unregisterReceiver(mOutgoingCallReceiver);
            mOutgoingCallReceiver = null;
        }
        if (mSavedCallState != null) {
            mSavedCallState = null;
        }

        super.onDestroy();
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new CallRegistrationInformation(this);
    }

    @Override
    public void onRegisterResult(boolean result) {
        Dbg.d("onRegistrationResult: " + result);
        if (!result) {
            Dbg.d("Registration failed");
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // One-time conversion: after the first successful registration, the message templates
            // are checked and converted with the default input-engine texts. The flag is then
            // saved so later registrations skip this step.
            boolean isUpgraded = sp.getBoolean(CallExtension.PREFERENCE_FILE_FORMAT_UPGRADED, false);
            if (!isUpgraded) {
                MessageTemplateManager mtm = MessageTemplateFactory
                        .newInstance(getApplicationContext());

                ArrayList<Integer> defaultInputEngineTexts = CostanzaPhoneUtils.getDefaultInputEngineTexts();
                mtm.checkAndConvert(defaultInputEngineTexts);

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(CallExtension.PREFERENCE_FILE_FORMAT_UPGRADED, true);
                editor.commit();
            }
        }
    }

    private void startControls(int action) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so incoming calls start controls unless the user turned the setting
        // off.
        boolean showIncomingCall = sp.getBoolean(getString(R.string.key_show_incoming), true);

        Cursor cursor = null;

        try {
            long extensionId = ExtensionUtils.getExtensionId(this);

            // Each row of the registration provider matching this extension's id names one host
            // app, and every such host is visited.
            String where = "extensionId" + " = " + extensionId;
            final String[] projection = new String[] {
                "hostAppPackageName",
            };
            cursor = getContentResolver().query(Registration.ApiRegistration.URI, projection, where, null, null);

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndexOrThrow("hostAppPackageName");
                    String hostAppPackageName = cursor.getString(columnIndex);

                    // If no control started we should start the extension
                    if (!doActionOnControl(action, hostAppPackageName, null) && showIncomingCall) {
                        // A new control is started only when no running control handled the action
                        // and showing incoming calls is enabled. With the setting off, running
                        // controls still get the action.
                        controlStartRequest(hostAppPackageName);
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is also closed if the query or a control call
            // throws.
            if (cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        // Returning true keeps the service alive while a host is connected, so the call-state
        // listener keeps receiving events.
        return true;
    }

    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
        ControlExtension controlExtension;
        // Hosts that pass the DeviceInfoHelper check get ControlManagerCostanza and all others get
        // ControlManagerNewman. Both receive the same handler and internal telephony interfaces.
        if (DeviceInfoHelper.isSmartWatch2ApiAndScreenDetected(this, hostAppPackageName)) {
            controlExtension = new ControlManagerCostanza(this, hostAppPackageName, mHandler,
                    mITelephony, mITelecomService);
        } else {
            controlExtension = new ControlManagerNewman(this, hostAppPackageName, mHandler,
                    mITelephony, mITelecomService);

        }
        return controlExtension;
    }

    private void sendErrorIntent(String hostAppPackageName) {
        Intent intent = new Intent("com.sonyericsson.extras.liveware.aef.extensions.call.error");
        // Addresses the error broadcast to the package that asked for the call.
        intent.setPackage(hostAppPackageName);
        sendBroadcast(intent);
    }

    private class CallReceiver extends BroadcastReceiver {

        /*
         * (non-Javadoc)
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sonyericsson.extras.liveware.aef.extensions.call.outgoing".equals(action)) {
                String aeaPackageName =
                        intent.getStringExtra("aea_package_name");

                // A request that arrives while a call is ringing or active is rejected with an
                // error broadcast, and no call is placed.
                if (mPhoneIsBusy) {
                    sendErrorIntent(aeaPackageName);
                } else {

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                    // An absent SIM also gives an error. If there is no telephony manager, this
                    // check is skipped and the call goes ahead.
                    if (telephonyManager != null
                            && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                        sendErrorIntent(aeaPackageName);
                    } else {
                        String number = intent.getStringExtra("com.sonyericsson.extras.liveware.aef.extensions.call.extra_number");
                        String ahaPackage = intent
                                .getStringExtra("com.sonyericsson.extras.liveware.aef.extensions.call.aha_package");

                        // Do call
                        String uri = "tel:" + number;

                        // The ACTION_CALL activity is started only when the request names an AEA
                        // package. For example, number "5551234" gives the URI "tel:5551234".
                        // Without that package, only the saved state and the control are updated.
                        if (!TextUtils.isEmpty(aeaPackageName)) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            // NEW_TASK is required because the activity is started from a service
                            // context rather than from an activity.
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callIntent);
                        }

                        // Marks the call as started from outside and stores its number before the
                        // control is asked to show the outgoing-call screen.
                        mSavedCallState.setExternallyInitiated(true);
                        mSavedCallState.setNumber(number);

                        // If no control started we should start the extension
                        if (!doActionOnControl(ControlManagerBase.REQUEST_CODE_SHOW_OUTGOING,
                                ahaPackage, null)) {
                            controlStartRequest(ahaPackage);
                        }
                    }
                }
            }
        }
    }

    private class CallStateListener extends PhoneStateListener {

        /*
         * (non-Javadoc)
         * @see
         * android.telephony.PhoneStateListener#onCallStateChanged(int,
         * java.lang.String)
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Dbg.d("CallService: onCallStateChanged: " + state + " " + incomingNumber);

            // Both off-hook and ringing count as busy; idle clears the flag.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK
                    || state == TelephonyManager.CALL_STATE_RINGING) {
                mPhoneIsBusy = true;
            } else {
                mPhoneIsBusy = false;
            }

            // SavedCallState is updated first, so the check below reads its resulting state rather
            // than the raw state argument.
            mSavedCallState.stateChanged(state, incomingNumber);

            if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_RINGING) {
                // Only ringing may start new controls on each host; every other state just
                // notifies controls that are already running.
                startControls(ControlManagerBase.REQUEST_CODE_CALL_STATE_CHANGE);
            } else {
                doActionOnAllControls(
                        ControlManagerBase.REQUEST_CODE_CALL_STATE_CHANGE, null);
            }
        }
    }

    private class OutgoingCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            Dbg.d("New outgoingCall: " + number);

            // The number is filled in only when none is saved, so a number stored by CallReceiver
            // for a requested call is not overwritten.
            if (mSavedCallState.getNumber() == null) {
                mSavedCallState.setNumber(number);
            }

            // Marks the phone busy at once, before the call-state listener reports off-hook.
            mPhoneIsBusy = true;
        }

    }
}
