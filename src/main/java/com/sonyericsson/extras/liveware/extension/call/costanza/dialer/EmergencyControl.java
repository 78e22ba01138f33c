/*
 * Shows an emergency notice screen on the accessory. Its check button returns to the previous
 * control. onStart inflates layout_emergency and binds that button. onResume redraws the layout.
 * onObjectClick routes host clicks and long clicks through mLayout.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.dialer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

public class EmergencyControl extends ManagedControlExtension {

    private ControlViewGroup mLayout;

    private String mNumberString = "";

    public EmergencyControl(final Context context, final String hostAppPackageName,
            final ControlManagerCostanza controlManager, final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
        Dbg.d("EmergencyControl constructor");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dbg.d("EmergencyControl onStart");
        setupClickables(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dbg.d("EmergencyControl onResume");
        showLayout(R.layout.layout_emergency, null);
    }

    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
        Dbg.d("EmergencyControl onObjectClick() type:" + event.getClickType()
                + " event.layoutReference : " + event.getLayoutReference());
        // Type 0 is dispatched as a click and type 1 as a long click. A layout reference of -1 is
        // ignored. Only a short click is bound here, so long clicks find no listener.
        if (event.getLayoutReference() != -1
                && event.getClickType() == 0) {
            mLayout.onClick(event.getLayoutReference());
        } else if (event.getLayoutReference() != -1
                && event.getClickType() == 1) {
            mLayout.onLongClick(event.getLayoutReference());
        }
    }

    private void setupClickables(final Context context) {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_emergency, null);
        // mLayout must be set here before any click arrives, since onObjectClick dispatches
        // through it.
        mLayout = parseLayout(layout);
        if (mLayout != null) {
            ControlView btn = mLayout.findViewById(R.id.emergency_checkbutton);
            btn.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    leaveEmergencyNotification();
                }
            });
        }
    }

    private void leaveEmergencyNotification() {
        Dbg.d("Leaving emergency notification control");
        // Leaving is done by going back through the control manager, so the screen shown next is
        // whichever control the manager returns to.
        mControlManager.onBack();
    }
}
