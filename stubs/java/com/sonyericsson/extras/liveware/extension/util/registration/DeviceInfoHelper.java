/*
 * Replacement for the maker's extension utility library (not available): what the host app's
 * registration provider tells of its watch.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoHelper {

    private static final int SMART_WATCH_2_API_LEVEL = 2;

    private static final int SMART_WATCH_2_WIDTH = 220;

    private static final int SMART_WATCH_2_HEIGHT = 176;

    /**
     * @return true when the host app speaks control API 2 or later and has a 220x176 display
     */
    public static boolean isSmartWatch2ApiAndScreenDetected(Context context,
            String hostAppPackageName) {
        boolean detected = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Registration.HostApp.URI, new String[] {
                    Registration.HostApp.ID, Registration.HostApp.CONTROL_API_VERSION },
                    Registration.HostApp.PACKAGE_NAME + " = ?", new String[] { hostAppPackageName },
                    null);
            if (cursor != null && cursor.moveToFirst()
                    && cursor.getInt(1) >= SMART_WATCH_2_API_LEVEL) {
                detected = hasDisplay(context, cursor.getLong(0), SMART_WATCH_2_WIDTH,
                        SMART_WATCH_2_HEIGHT);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return detected;
    }

    private static boolean hasDisplay(Context context, long hostAppId, int width, int height) {
        for (int[] size : getDisplaySizes(context, hostAppId)) {
            if (size[0] == width && size[1] == height) {
                return true;
            }
        }
        return false;
    }

    /**
     * The width and height of each display of the host app's devices.
     */
    public static List<int[]> getDisplaySizes(Context context, long hostAppId) {
        List<int[]> sizes = new ArrayList<int[]>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Registration.Display.URI, new String[] {
                    Registration.Display.DISPLAY_WIDTH, Registration.Display.DISPLAY_HEIGHT },
                    Registration.Display.DEVICE_ID + " IN (SELECT " + Registration.Device.ID
                            + " FROM device WHERE " + Registration.Device.HOST_APPLICATION_ID
                            + " = ?)", new String[] { Long.toString(hostAppId) }, null);
            while (cursor != null && cursor.moveToNext()) {
                sizes.add(new int[] { cursor.getInt(0), cursor.getInt(1) });
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sizes;
    }
}
