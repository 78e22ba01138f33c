/*
 * Compile stand-in for the hidden platform interface com.android.internal.telephony.ITelephony,
 * holding only the members this project calls. SDK 35 no longer has them; at run time the
 * platform's own class is loaded instead of this one.
 */
package com.android.internal.telephony;

import android.os.IInterface;

public interface ITelephony extends IInterface {

    boolean endCall();

    void answerRingingCall();

    void silenceRinger();

    boolean isRinging();
}
