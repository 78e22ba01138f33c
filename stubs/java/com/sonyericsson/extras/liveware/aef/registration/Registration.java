/*
 * Replacement for the watch host's registration contract (the maker's library is not available):
 * the authority, table URIs and columns of the host app's registration provider, as this project
 * and its replacement library use them.
 */
package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

public class Registration {

    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.registration";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static class Extension {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "extension");
        public static final String ID = "_id";
        public static final String PACKAGE_NAME = "packageName";
    }

    public static class ApiRegistration {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "registration");
        public static final String EXTENSION_ID = "extensionId";
        public static final String HOST_APPLICATION_PACKAGE = "hostAppPackageName";
        public static final String CONTROL_API_VERSION = "controlApiVersion";
    }

    public static class HostApp {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "host_application");
        public static final String ID = "_id";
        public static final String PACKAGE_NAME = "packageName";
        public static final String CONTROL_API_VERSION = "controlApiVersion";
    }

    public static class Device {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "device");
        public static final String ID = "_id";
        public static final String HOST_APPLICATION_ID = "hostAppId";
        public static final String VIBRATOR = "vibrator";
    }

    public static class Display {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "display");
        public static final String DEVICE_ID = "deviceId";
        public static final String DISPLAY_WIDTH = "width";
        public static final String DISPLAY_HEIGHT = "height";
    }
}
