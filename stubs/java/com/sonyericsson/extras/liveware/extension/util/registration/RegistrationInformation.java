/*
 * Replacement for the maker's extension utility library (not available): what an extension tells
 * the host app when it registers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {

    public abstract int getRequiredControlApiVersion();

    public abstract int getTargetControlApiVersion();

    public abstract int getRequiredWidgetApiVersion();

    public abstract int getRequiredNotificationApiVersion();

    public abstract int getRequiredSensorApiVersion();

    public abstract boolean controlInterceptsBackButton();

    /** The row written into the host's extension table. */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    public abstract boolean isDisplaySizeSupported(int width, int height);
}
