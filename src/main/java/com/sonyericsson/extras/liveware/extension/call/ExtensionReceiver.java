/*
 * Redirects every received broadcast to CallService and starts that service with the same intent.
 */
package com.sonyericsson.extras.liveware.extension.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.Dbg;

/**
 * BroadcastReceiver for Call extension
 */
public class ExtensionReceiver extends BroadcastReceiver {

    /**
     * Create the ExtensionReceiver.
     */
    public ExtensionReceiver() {
        Dbg.setLogTag("CallExtension");
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Dbg.d("onReceive: " + intent.getAction());
        // setClass changes the intent's target in place, keeping its action and extras, so the
        // service sees what the broadcast carried.
        intent.setClass(context, CallService.class);
        context.startService(intent);
    }
}
