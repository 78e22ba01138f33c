/*
 * Compile stand-in for the hidden platform interface com.android.internal.telecom.ITelecomService,
 * holding only the members this project calls, in the argument-less form it calls them. At run
 * time the platform's own class is loaded instead of this one.
 */
package com.android.internal.telecom;

import android.os.IInterface;

public interface ITelecomService extends IInterface {

    void acceptRingingCall();

    void silenceRinger();
}
