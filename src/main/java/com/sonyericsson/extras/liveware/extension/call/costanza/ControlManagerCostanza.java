/*
 * Chooses which call-related control is shown and keeps a back stack of earlier ones. Controls are
 * described by Intents naming a class, and createControl builds them by reflection, passing this
 * manager in so they can call back to it. startControl(Intent) pushes the current control's intent
 * before switching. onBack pops the stack to rebuild the previous control, or stops the request
 * once the stack is empty. onDoAction reacts to call-state and outgoing-call requests, while the
 * constructor picks the first control from the shared SavedCallState.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;
import com.sonyericsson.extras.liveware.extension.call.ControlManagerBase;
import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.InCallControlCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.IncomingCallControlCostanza;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

/**
 * Manager class for Costanza. Used to keep track of what Control is
 * currently active.
 */
public class ControlManagerCostanza extends ControlManagerBase {

    /**
     * Holds intents rather than control objects, newest on top, so going back builds a fresh
     * control from the saved intent.
     */
    private Stack<Intent> mControlStack = new Stack<Intent>();

    public ControlManagerCostanza(Context context, String hostAppPackageName,
            Handler handler, ITelephony telephony, ITelecomService telecom) {
        super(context, hostAppPackageName, handler, telephony, telecom);

        //The first control will be set based on the current state
        if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_RINGING) {
            mCurrentControl = createControl(CONTROL_ID_INCOMING_CALL);
        } else if (mSavedCallState.getState() == TelephonyManager.CALL_STATE_OFFHOOK ||
                   mSavedCallState.isExternallyInitiated()) {
            mCurrentControl = createControl(CONTROL_ID_IN_CALL);
            // The externally initiated flag is cleared once it has been used here, so a later
            // manager built while the phone is idle opens the hub instead.
            mSavedCallState.setExternallyInitiated(false);
        } else {
            mCurrentControl = createControl(CONTROL_ID_NO_CALL);

        }
    }

    @Override
    public void onRequestListItem(int listId, int position) {
        if (mCurrentControl != null) {
            mCurrentControl.onRequestListItem(listId, position);
        }
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        if (mCurrentControl != null) {
            mCurrentControl.onListItemClick(listItem, clickType, itemLayoutReference);
        }
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        if (mCurrentControl != null) {
            mCurrentControl.onListItemSelected(listItem);
        }
    }

    @Override
    public void onListRefreshRequest(int layoutReference) {
        if (mCurrentControl != null) {
            mCurrentControl.onListRefreshRequest(layoutReference);
        }
    }

    @Override
    public void onObjectClick(ControlObjectClickEvent event) {
        if (mCurrentControl != null) {
            mCurrentControl.onObjectClick(event);
        }
    }

    /**
     * Handle onKey events and make sure that the fallback back pressed
     * handling is working. Will detect if the extension has registered an
     * extra specifying that back presses will be handled by the extension.
     * {@inheritDoc}
     */
    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        Dbg.v(TAG + "onKey");
        // Release of the back key
        if (action == 1
                && keyCode == 7) {
            Dbg.d("CallExtension: onKey() - back button intercepted.");
            // The back key is intercepted only for ManagedControlExtension children, whose intent
            // can carry the EXTENSION_OVERRIDES_BACK extra; any other child falls through to
            // onBack.
            if (mCurrentControl != null
                    && mCurrentControl instanceof ManagedControlExtension) {
                boolean controlOverridesBack = ((ManagedControlExtension)mCurrentControl).
                        getIntent().getBooleanExtra(
                        "EXTENSION_OVERRIDES_BACK", false);
                if (controlOverridesBack) {
                    // Send event to extension
                    super.onKey(action, keyCode, timeStamp);
                    return;
                }
            }
            // Don't send event to extension since we might have the possibility to
            // end this activity ourselves.
            onBack();
        } else if (mCurrentControl != null) {
            super.onKey(action, keyCode, timeStamp);
        }
    }

    @Override
    public void onDoAction(int action, Bundle data) {
        // A call-state change is treated here only while ringing; otherwise it falls through to
        // the last branch and goes to the current control.
        if (action == REQUEST_CODE_CALL_STATE_CHANGE
                && mSavedCallState.getState() == TelephonyManager.CALL_STATE_RINGING) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The preference defaults to true when unset; if it is false, the ringing event is
            // consumed and passed to no control.
            boolean showIncomingCall = prefs.getBoolean(mContext.getString(R.string.key_show_incoming), true);
            Dbg.d("Phone call incoming, opening Control based on preference: "
                        + showIncomingCall);
            if (showIncomingCall) {
                Intent intent = new Intent(mContext, IncomingCallControlCostanza.class);
                // Marked no-history so this control is not pushed onto the back stack when a later
                // control replaces it.
                intent.putExtra("EXTENSION_NO_HISTORY", true);
                startControl(intent);
                // startRequest is called after the control is switched so the request starts with
                // the new control already current.
                startRequest();
            }
        } else if (action == REQUEST_CODE_SHOW_OUTGOING) {
            Dbg.d("Outgoing call, opening Control");
            Intent intent = new Intent(mContext, InCallControlCostanza.class);
            intent.putExtra(CallHandlingBaseControl.EXTERNALLY_INITIATED, true);
            startControl(intent);
            startRequest();
            // Clears the flag that the constructor would otherwise read to open the in-call
            // control.
            mSavedCallState.setExternallyInitiated(false);
        } else if (mCurrentControl != null) {
            mCurrentControl.onDoAction(action, data);
        }
    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        if (mCurrentControl != null) {
            mCurrentControl.onMenuItemSelected(menuItem);
        }
    }

    /**
     * Uses the base startControl(ControlExtension), which does not push anything, so the control
     * being left is dropped instead of stacked again. For example, a stack of [hub] with the
     * in-call control current rebuilds the hub and leaves the stack empty.
     */
    public void onBack() {
        if (!mControlStack.isEmpty()) {
            Intent oldControl = mControlStack.pop();
            ControlExtension control = createControl(oldControl);
            startControl(control);
        } else {
            //No more controls, close request
            stopRequest();
        }
    }

    public void startControl(Intent intent) {
        addCurrentToControlStack();
        // A null result is ignored by the base startControl, so the current control then stays
        // active.
        ControlExtension control = createControl(intent);
        startControl(control);
    }

    /**
     * Add the current Control, if any, to back stack
     */
    public void addCurrentToControlStack() {
        // Only ManagedControlExtension children expose an intent to store; other children are
        // logged and not stacked.
        if (mCurrentControl != null && mCurrentControl instanceof ManagedControlExtension) {
            Intent currentIntent = (((ManagedControlExtension)mCurrentControl).getIntent());
            boolean noHistory = currentIntent.getBooleanExtra(
                    "EXTENSION_NO_HISTORY",
                    false);
            // Controls started with EXTENSION_NO_HISTORY, such as the incoming-call control, never
            // reach the back stack.
            if (noHistory) {
                Dbg.d("Not adding control to stack");
            } else {
                Dbg.d("Adding control to stack");
                mControlStack.add(currentIntent);
            }
        } else {
            Dbg.w(TAG + ": "
                    + "ControlManagerCostanza only supports ManagedControlExtensions");
        }
    }

    /**
     * Create a Control from an Intent
     * @param intent The Intent specifying the Control to create
     * @return A created Control or null if something went wrong
     */
    private ControlExtension createControl(Intent intent) {
        ComponentName controlComponent = intent.getComponent();
        ManagedControlExtension control = null;
        try {
            String name = controlComponent.getClassName();
            Dbg.d("Class name:" + name);
            Class<?> controlClass = Class.forName(name);
            // getConstructor only finds a public constructor taking exactly (Context, String,
            // ControlManagerCostanza, Intent); a control class without one fails with
            // NoSuchMethodException and this returns null.
            Constructor<?> ctor = controlClass.getConstructor(Context.class, String.class,
                    ControlManagerCostanza.class, Intent.class);
            ctor.setAccessible(true);
            Object object = ctor.newInstance(new Object[] {mContext, mHostAppPackageName, this, intent});
            // An object built from a class that is not a ManagedControlExtension is discarded, so
            // the result is null.
            if (object instanceof ManagedControlExtension) {
                control = (ManagedControlExtension)object;
            } else {
                Dbg.w("Created object not a ManagedControlException");
            }
        } catch (SecurityException e) {
            Dbg.e("ControlManager: Failed in creating control", e);
        } catch (NoSuchMethodException e) {
            Dbg.e("ControlManager: Failed in creating control", e);
        } catch (IllegalArgumentException e) {
            Dbg.e("ControlManager: Failed in creating control", e);
        } catch (InstantiationException e) {
            Dbg.e("ControlManager: Failed in creating control", e);
        } catch (IllegalAccessException e) {
            Dbg.e("ControlManager: Failed in creating control", e);
        } catch (InvocationTargetException e) {
            Dbg.e("ControlManager: Failed in creating control", e);
        } catch (ClassNotFoundException e) {
            Dbg.e("ControlManager: Failed in creating control", e);
        }
        // Null when any of the caught reflection exceptions occurred or the type check failed.
        return control;
    }

    /**
     * Create a Control based on it's static identifier
     *
     * @param id the control identifier
     * @return A created Control or null if the id is unknown or creation failed
     */
    private ControlExtension createControl(int id) {
        ControlExtension control = null;
        switch (id) {

            case CONTROL_ID_INCOMING_CALL:
                Intent intent = new Intent(mContext, IncomingCallControlCostanza.class);
                // Same intent and no-history flag that onDoAction uses for a ringing call.
                intent.putExtra("EXTENSION_NO_HISTORY", true);
                control = createControl(intent);
                break;
            case CONTROL_ID_IN_CALL:
                Intent inCallIntent = new Intent(mContext, InCallControlCostanza.class);
                // Same intent that onDoAction builds for an outgoing call, so the in-call control
                // is always told it was externally initiated.
                inCallIntent.putExtra(CallHandlingBaseControl.EXTERNALLY_INITIATED, true);
                control = createControl(inCallIntent);
                break;
            case CONTROL_ID_NO_CALL:
                // The hub intent has no extras, so it is stacked when another control replaces it.
                Intent callhubIntent = new Intent(mContext, HubControl.class);
                control = createControl(callhubIntent);
                break;
            default:
                //Shouldn't happen
                Dbg.w("Unknown control id: " + id);
                break;
        }
        return control;
    }

    public ITelephony getTelephony() {
        return mITelephony;
    }

    public ITelecomService getTelecom() {
        return mITelecomService;
    }
}
