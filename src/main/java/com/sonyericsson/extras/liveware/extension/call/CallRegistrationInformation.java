/*
 * Supplies the registration details the extension framework reads for this extension. These are
 * the control API versions required and targeted, zero for the widget, notification and sensor
 * APIs, and that the control handles the back button. It also builds a ContentValues set of name,
 * icons, key, settings activity and package. Display support is an exact lookup in
 * CallExtension.DISPLAY_SIZES.
 */
package com.sonyericsson.extras.liveware.extension.call;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

public class CallRegistrationInformation extends RegistrationInformation {

    private final Context mContext;

    protected CallRegistrationInformation(Context context) {
        // Fails at construction on null, because getExtensionRegistrationConfiguration later needs
        // the context for strings, icon URIs and the package name.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public int getRequiredControlApiVersion() {
        // This extension works for all SW2 Extension API versions
        return 1;
    }

    @Override
    public int getTargetControlApiVersion() {
        // Targets control API version 2 while requiring only version 1.
        return 2;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        // There is no widget (extras) API in this Extension
        return 0;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        // This Extension does not use notification (extras) API
        return 0;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        // This Extension does not use sensor (extras) API
        return 0;
    }

    @Override
    public boolean controlInterceptsBackButton() {
        // Returning true declares that the control handles the back button itself.
        return true;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        // The large icon and the 48 px icon both come from the same mdpi launcher drawable; only
        // the 36 px icon uses a separate drawable.
        String iconHostapp = ExtensionUtils.getUriString(mContext,
                R.drawable.call_launcher_icon_mdpi);
        String iconExtension = ExtensionUtils.getUriString(mContext,
                R.drawable.call_application_icon_36);
        String iconExtension48 = ExtensionUtils.getUriString(mContext,
                R.drawable.call_launcher_icon_mdpi);

        ContentValues values = new ContentValues();
        // Passing the class name lets the host open CallPreferenceActivity as this extension's
        // settings screen.
        values.put("configurationActivity",
                CallPreferenceActivity.class.getName());
        values.put("configurationText", mContext.getResources()
                .getString(R.string.configuration_text));
        values.put("name", mContext.getResources()
                .getString(R.string.extension_name));
        values.put("extension_key",
                CallExtension.EXTENSION_KEY);
        values.put("iconLargeUri", iconHostapp);
        values.put("extensionIconUri", iconExtension);
        values.put("extension48PxIconUri", iconExtension48);
        // Takes the value from getRequiredNotificationApiVersion, so the registered notification
        // version always matches that method.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());
        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(int width, int height) {
        // Both width and height must match one entry exactly. For example, 220x176 matches the
        // second pair and returns true, while 176x220 matches neither pair and returns false.
        boolean supported = false;
        for (int i = 0; i < CallExtension.DISPLAY_SIZES.length; i++) {
            if (width == CallExtension.DISPLAY_SIZES[i][CallExtension.DISPLAY_WIDTH_INDEX]
                    && height == CallExtension.DISPLAY_SIZES[i][CallExtension.DISPLAY_HEIGHT_INDEX]) {
                supported = true;
                break;
            }
        }
        return supported;
    }

}
