package com.sonyericsson.extras.liveware.extension.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.android.providers.standin.CallLogProvider;
import com.sonyericsson.extras.liveware.extension.call.costanza.log.CallLogContact;
import com.android.providers.standin.ContactsProvider;
import com.sonyericsson.extras.liveware.aef.registration.HostRegistrationProvider;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the watch host app under Robolectric: owns the host's registration provider and the
 * phone's contacts and call log, sends host intents to ExtensionReceiver, runs the service intents
 * that Robolectric records on one CallService, answers START_REQUEST with START and RESUME, and
 * keeps every intent the extension sends to the host.
 */
public class WatchHost {

    public static final String PACKAGE = "com.example.watchhost";

    public static final String CONTROL = "com.sonyericsson.extras.aef.control.";

    public static final String REGISTER =
            "com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST";

    private final Application mContext;

    private final ShadowApplication mShadowApp;

    private ServiceController<CallService> mService;

    private int mStartId;

    private int mSeen;

    private final List<Intent> mSent = new ArrayList<Intent>();

    /**
     * Registers the providers and one host app: model 1 (control API 1, 128x128) or model 2
     * (control API 2, 220x176, vibrator).
     */
    public WatchHost(int model) {
        // The call state is a process-wide singleton: each test starts from a fresh one.
        ReflectionHelpers.setStaticField(SavedCallState.class, "sSavedCallState", null);
        // So are the call log's contact cache and resolver.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CallLogContact.class, "contactsCache"))
                .clear();
        ReflectionHelpers.setStaticField(CallLogContact.class, "sResolver", null);
        mContext = RuntimeEnvironment.getApplication();
        mShadowApp = shadowOf(mContext);
        Robolectric.setupContentProvider(HostRegistrationProvider.class, Registration.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        mSeen = mShadowApp.getBroadcastIntents().size();

        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("packageName", PACKAGE);
        values.put("controlApiVersion", model == 1 ? 1 : 2);
        long hostId = ContentUris.parseId(resolver.insert(Registration.HostApp.URI, values));
        values = new ContentValues();
        values.put("hostAppId", hostId);
        values.put("vibrator", model == 1 ? 0 : 1);
        long deviceId = ContentUris.parseId(resolver.insert(Registration.Device.URI, values));
        values = new ContentValues();
        values.put("deviceId", deviceId);
        values.put("width", model == 1 ? 128 : 220);
        values.put("height", model == 1 ? 128 : 176);
        resolver.insert(Registration.Display.URI, values);
    }

    public Context getContext() {
        return mContext;
    }

    /** The running service, or null before the first host intent. */
    public CallService getService() {
        return mService == null ? null : mService.get();
    }

    /** Adds a contact with one mobile number to the contacts stand-in; returns its id. */
    public long addContact(String name, String number, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        long id = ContentUris.parseId(mContext.getContentResolver().insert(
                ContactsContract.Contacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        mContext.getContentResolver().insert(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        return id;
    }

    /** Adds an unread call (CallLog.Calls type) to the call-log stand-in; returns its id. */
    public long addCall(String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        return ContentUris.parseId(mContext.getContentResolver().insert(
                CallLog.Calls.CONTENT_URI, values));
    }

    /** Sends the register request; true when the host now has a registration for this host app. */
    public boolean register() {
        send(new Intent(REGISTER));
        Cursor c = mContext.getContentResolver().query(Registration.ApiRegistration.URI, null,
                Registration.ApiRegistration.HOST_APPLICATION_PACKAGE + " = ?",
                new String[] { PACKAGE }, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** Starts the extension's control as the host does when the user opens it. */
    public void startAndResume() {
        control("START", null);
        control("RESUME", null);
    }

    public void key(int action, int code) {
        Bundle b = new Bundle();
        b.putInt("key_action", action);
        b.putInt("key_code", code);
        b.putLong("timestamp", System.currentTimeMillis());
        control("KEY_EVENT", b);
    }

    /** Releases the back key. */
    public void back() {
        key(1, 7);
    }

    /** action 0 press, 1 long press, 2 release. */
    public void touch(int action, int x, int y) {
        Bundle b = new Bundle();
        b.putInt("touch_action", action);
        b.putInt("X", x);
        b.putInt("Y", y);
        b.putLong("timestamp", System.currentTimeMillis());
        control("TOUCH_EVENT", b);
    }

    /** clickType 0 short, 1 long. */
    public void click(int layoutReference, int clickType) {
        Bundle b = new Bundle();
        b.putInt("layout_reference", layoutReference);
        b.putInt("click_type", clickType);
        control("OBJECT_CLICK_EVENT", b);
    }

    public void requestListItem(int layoutReference, int position) {
        Bundle b = new Bundle();
        b.putInt("layout_reference", layoutReference);
        b.putInt("list_item_position", position);
        control("LIST_REQUEST_ITEM", b);
    }

    public void clickListItem(int layoutReference, int position, int listItemId, int clickType,
            int itemLayoutReference) {
        Bundle b = new Bundle();
        b.putInt("layout_reference", layoutReference);
        b.putInt("list_item_position", position);
        b.putInt("list_item_id", listItemId);
        b.putInt("click_type", clickType);
        b.putInt("list_item_layout_reference", itemLayoutReference);
        control("LIST_ITEM_CLICKED", b);
    }

    public void selectMenuItem(int menuItemId) {
        Bundle b = new Bundle();
        b.putInt("menuItemId", menuItemId);
        control("MENU_ITEM_SELECTED", b);
    }

    /** Sets the phone's call state (TelephonyManager.CALL_STATE_*), which CallService hears. */
    public void setCallState(int state, String number) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        pump();
    }

    /** Sends a control event (action without the control prefix) with extras, may be null. */
    public void control(String event, Bundle extras) {
        Intent intent = new Intent(CONTROL + event);
        if (extras != null) {
            intent.putExtras(extras);
        }
        send(intent);
    }

    /** Sends a host intent to ExtensionReceiver and runs what follows. */
    public void send(Intent intent) {
        deliver(intent);
        pump();
    }

    private void deliver(Intent intent) {
        intent.putExtra("aha_package_name", PACKAGE);
        new ExtensionReceiver().onReceive(mContext, intent);
    }

    /**
     * Runs the loopers, hands recorded service intents to CallService and collects what the
     * extension sent to the host, answering START_REQUEST, until nothing new happens.
     */
    public void pump() {
        boolean busy = true;
        while (busy) {
            busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = mShadowApp.getNextStartedService()) != null) {
                if (intent.getComponent() != null && CallService.class.getName().equals(
                        intent.getComponent().getClassName())) {
                    if (mService == null) {
                        mService = Robolectric.buildService(CallService.class, intent).create();
                    }
                    mService.withIntent(intent).startCommand(0, ++mStartId);
                    busy = true;
                }
            }
            List<Intent> broadcasts = mShadowApp.getBroadcastIntents();
            if (mSeen > broadcasts.size()) {
                mSeen = 0;
            }
            while (mSeen < broadcasts.size()) {
                Intent sent = broadcasts.get(mSeen++);
                if (PACKAGE.equals(sent.getPackage())) {
                    mSent.add(sent);
                    busy = true;
                    if ((CONTROL + "START_REQUEST").equals(sent.getAction())) {
                        deliver(new Intent(CONTROL + "START"));
                        deliver(new Intent(CONTROL + "RESUME"));
                    }
                }
            }
        }
    }

    /** Every intent the extension sent to the host, oldest first. */
    public List<Intent> getSent() {
        return mSent;
    }

    public void clearSent() {
        mSent.clear();
    }

    /** The layout of the last PROCESS_LAYOUT sent, or -1 when none was. */
    public int lastLayout() {
        Intent intent = last("PROCESS_LAYOUT");
        return intent == null ? -1 : intent.getIntExtra("data_xml_layout", -1);
    }

    /** The last sent intent of an action (full, or without the control prefix), or null. */
    public Intent last(String action) {
        for (int i = mSent.size() - 1; i >= 0; i--) {
            String a = mSent.get(i).getAction();
            if (action.equals(a) || (CONTROL + action).equals(a)) {
                return mSent.get(i);
            }
        }
        return null;
    }
}
