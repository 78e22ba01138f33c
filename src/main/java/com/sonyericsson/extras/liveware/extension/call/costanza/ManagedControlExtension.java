package com.sonyericsson.extras.liveware.extension.call.costanza;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * Base of the Costanza controls. ControlManagerCostanza creates each one by reflection from the
 * Intent that names it and keeps that Intent on its back stack.
 */
public class ManagedControlExtension extends ControlExtension {

    /**
     * The manager that started this control.
     */
    protected final ControlManagerCostanza mControlManager;

    private final Intent mIntent;

    public ManagedControlExtension(Context context, String hostAppPackageName,
            ControlManagerCostanza controlManager, Intent intent) {
        super(context, hostAppPackageName);
        mControlManager = controlManager;
        mIntent = intent;
    }

    /**
     * @return the Intent that started this control
     */
    public Intent getIntent() {
        return mIntent;
    }
}
