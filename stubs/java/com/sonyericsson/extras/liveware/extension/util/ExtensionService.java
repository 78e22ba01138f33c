/*
 * Replacement for the maker's extension utility library (not available): the extension's service.
 * It registers the extension in the host app's registration provider and hands each control
 * intent of a host app to that host's ControlExtension, creating it on START and dropping it on
 * STOP.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ExtensionService extends Service {

    private static final String REGISTRATION_ACTION =
            "com.sonyericsson.extras.liveware.aef.registration.";

    private final String mExtensionKey;

    /** The control of each host app that has started one. */
    private final HashMap<String, ControlExtension> mControls =
            new HashMap<String, ControlExtension>();

    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dbg.d("ExtensionService onCreate: " + mExtensionKey);
    }

    @Override
    public void onDestroy() {
        for (ControlExtension control : mControls.values()) {
            control.onDestroy();
        }
        mControls.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            if (action.startsWith(REGISTRATION_ACTION)) {
                onRegisterResult(register());
            } else if (action.startsWith(ControlExtension.CONTROL_ACTION)) {
                handleControlIntent(action.substring(ControlExtension.CONTROL_ACTION.length()),
                        intent);
            }
        }
        if (!keepRunningWhenConnected() && mControls.isEmpty()) {
            stopSelf(startId);
        }
        return START_STICKY;
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract ControlExtension createControlExtension(String hostAppPackageName);

    /**
     * Called after each registration with its result.
     */
    protected void onRegisterResult(boolean success) {
    }

    /**
     * @return true when the service stays running while it holds no control
     */
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    /**
     * Asks a host app to start this extension's control.
     */
    protected void controlStartRequest(String hostAppPackageName) {
        Intent intent = new Intent(ControlExtension.CONTROL_ACTION + "START_REQUEST");
        intent.putExtra("aea_package_name", getPackageName());
        intent.setPackage(hostAppPackageName);
        sendBroadcast(intent);
    }

    /**
     * @return true when the host app has a control, which then gets the action
     */
    protected boolean doActionOnControl(int requestCode, String hostAppPackageName, Bundle bundle) {
        ControlExtension control = mControls.get(hostAppPackageName);
        if (control == null) {
            return false;
        }
        control.onDoAction(requestCode, bundle);
        return true;
    }

    protected void doActionOnAllControls(int requestCode, Bundle bundle) {
        for (ControlExtension control : new ArrayList<ControlExtension>(mControls.values())) {
            control.onDoAction(requestCode, bundle);
        }
    }

    private void handleControlIntent(String event, Intent intent) {
        String host = intent.getStringExtra("aha_package_name");
        ControlExtension control = mControls.get(host);
        if (control == null) {
            if (!"START".equals(event)) {
                Dbg.w("No control for " + host + ", " + event + " dropped");
                return;
            }
            control = createControlExtension(host);
            mControls.put(host, control);
        }
        if ("START".equals(event)) {
            control.onStart();
        } else if ("RESUME".equals(event)) {
            control.onResume();
        } else if ("PAUSE".equals(event)) {
            control.onPause();
        } else if ("STOP".equals(event)) {
            control.onStop();
            control.onDestroy();
            mControls.remove(host);
        } else if ("ERROR".equals(event)) {
            control.onError(intent.getIntExtra("error_code", 0));
        } else if ("KEY_EVENT".equals(event)) {
            control.onKey(intent.getIntExtra("key_action", 0), intent.getIntExtra("key_code", 0),
                    intent.getLongExtra("timestamp", 0));
        } else if ("TOUCH_EVENT".equals(event)) {
            control.onTouch(new ControlTouchEvent(intent.getIntExtra("touch_action", 0),
                    intent.getLongExtra("timestamp", 0), intent.getIntExtra("X", 0),
                    intent.getIntExtra("Y", 0)));
        } else if ("OBJECT_CLICK_EVENT".equals(event)) {
            control.onObjectClick(new ControlObjectClickEvent(intent.getIntExtra("click_type", 0),
                    intent.getIntExtra("layout_reference", -1)));
        } else if ("LIST_REQUEST_ITEM".equals(event)) {
            control.onRequestListItem(intent.getIntExtra("layout_reference", -1),
                    intent.getIntExtra("list_item_position", -1));
        } else if ("LIST_ITEM_CLICKED".equals(event)) {
            control.onListItemClick(getListItem(intent), intent.getIntExtra("click_type", 0),
                    intent.getIntExtra("list_item_layout_reference", -1));
        } else if ("LIST_ITEM_SELECTED".equals(event)) {
            control.onListItemSelected(getListItem(intent));
        } else if ("LIST_REFERESH_REQUEST".equals(event)) {
            control.onListRefreshRequest(intent.getIntExtra("layout_reference", -1));
        } else if ("MENU_ITEM_SELECTED".equals(event)) {
            control.onMenuItemSelected(intent.getIntExtra("menuItemId", -1));
        }
    }

    private static ControlListItem getListItem(Intent intent) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = intent.getIntExtra("layout_reference", -1);
        item.listItemId = intent.getIntExtra("list_item_id", -1);
        item.listItemPosition = intent.getIntExtra("list_item_position", -1);
        return item;
    }

    /**
     * Writes this extension into the host's extension table and registers it with each host
     * app whose API level and display it supports.
     *
     * @return false when the host's provider is missing or refuses
     */
    private boolean register() {
        RegistrationInformation info = getRegistrationInformation();
        ContentResolver resolver = getContentResolver();
        try {
            ContentValues values = info.getExtensionRegistrationConfiguration();
            long extensionId = ExtensionUtils.getExtensionId(this);
            if (extensionId == -1) {
                Uri uri = resolver.insert(Registration.Extension.URI, values);
                if (uri == null) {
                    return false;
                }
                extensionId = Long.parseLong(uri.getLastPathSegment());
            } else {
                resolver.update(Registration.Extension.URI, values,
                        Registration.Extension.PACKAGE_NAME + " = ?",
                        new String[] { getPackageName() });
            }
            Cursor hosts = resolver.query(Registration.HostApp.URI, new String[] {
                    Registration.HostApp.ID, Registration.HostApp.PACKAGE_NAME,
                    Registration.HostApp.CONTROL_API_VERSION }, null, null, null);
            if (hosts == null) {
                return false;
            }
            try {
                while (hosts.moveToNext()) {
                    int apiVersion = hosts.getInt(2);
                    if (apiVersion >= info.getRequiredControlApiVersion()
                            && supportsDisplay(info, hosts.getLong(0))) {
                        addApiRegistration(resolver, extensionId, hosts.getString(1),
                                Math.min(apiVersion, info.getTargetControlApiVersion()));
                    }
                }
            } finally {
                hosts.close();
            }
        } catch (IllegalArgumentException e) {
            Dbg.e("Registration failed", e);
            return false;
        } catch (SecurityException e) {
            Dbg.e("Registration failed", e);
            return false;
        }
        return true;
    }

    private boolean supportsDisplay(RegistrationInformation info, long hostAppId) {
        for (int[] size : DeviceInfoHelper.getDisplaySizes(this, hostAppId)) {
            if (info.isDisplaySizeSupported(size[0], size[1])) {
                return true;
            }
        }
        return false;
    }

    private void addApiRegistration(ContentResolver resolver, long extensionId, String host,
            int apiVersion) {
        String where = Registration.ApiRegistration.EXTENSION_ID + " = ? AND "
                + Registration.ApiRegistration.HOST_APPLICATION_PACKAGE + " = ?";
        String[] args = new String[] { Long.toString(extensionId), host };
        ContentValues values = new ContentValues();
        values.put(Registration.ApiRegistration.CONTROL_API_VERSION, apiVersion);
        if (resolver.update(Registration.ApiRegistration.URI, values, where, args) == 0) {
            values.put(Registration.ApiRegistration.EXTENSION_ID, extensionId);
            values.put(Registration.ApiRegistration.HOST_APPLICATION_PACKAGE, host);
            resolver.insert(Registration.ApiRegistration.URI, values);
        }
    }
}
