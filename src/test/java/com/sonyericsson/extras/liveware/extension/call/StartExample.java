/*
 * Runs a scripted session under Robolectric and prints, after each step, every intent the
 * extension sent to the watch since the previous print. The test asserts nothing. printSent shows
 * each intent as its action without the control prefix. Below that it lists the intent's extras,
 * indented and sorted by key, through describe. It then clears the host's list so each step's
 * output stands alone. describe recurses into bundles held in parcelable arrays and shows layout
 * ids by resource name.
 */
package com.sonyericsson.extras.liveware.extension.call;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * The start example: a model-2 watch host registers the extension, a stored contact calls, the
 * user clicks mute on the watch. Prints everything the extension sends to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static final String NUMBER = "0701234567";

    private WatchHost mHost;

    @Test
    public void run() {
        mHost = new WatchHost(2);
        System.out.println("== register with " + WatchHost.PACKAGE);
        System.out.println("registered: " + mHost.register());
        printSent();

        // The contact is stored before the call, so the number belongs to a known contact when it
        // rings.
        mHost.addContact("Ada Lovelace", NUMBER, false);
        System.out.println("== incoming call from " + NUMBER);
        mHost.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        printSent();

        System.out.println("== click on btn_mute");
        mHost.click(R.id.btn_mute, 0);
        printSent();
    }

    private void printSent() {
        for (Intent intent : mHost.getSent()) {
            System.out.println(intent.getAction().replace(WatchHost.CONTROL, "")
                    + describe(intent.getExtras(), "    "));
        }
        // Clearing here makes the next print show only the next step's intents.
        mHost.clearSent();
    }

    private String describe(Bundle bundle, String indent) {
        StringBuilder sb = new StringBuilder();
        // Intents without extras print just their action.
        if (bundle == null) {
            return "";
        }
        // A TreeSet sorts the keys, so the output order is stable across runs.
        for (String key : new TreeSet<String>(bundle.keySet())) {
            Object value = bundle.get(key);
            if ("aea_package_name".equals(key)) {
                continue;
            }
            sb.append('\n').append(indent).append(key).append(": ");
            // Parcelable arrays are listed element by element; each element is cast to Bundle and
            // described one level deeper, four more spaces in.
            if (value instanceof Parcelable[]) {
                for (Parcelable p : (Parcelable[]) value) {
                    sb.append('\n').append(indent).append("  {")
                            .append(describe((Bundle) p, indent + "    ")).append(" }");
                }
            } else if (value instanceof byte[]) {
                // Byte arrays print only their length, so a 2048-byte image shows as 2048 bytes.
                sb.append(((byte[]) value).length).append(" bytes");
            } else if (value instanceof Integer && (key.equals("layout_reference")
                    || key.equals("data_xml_layout"))) {
                sb.append(name((Integer) value));
            } else if (value instanceof Object[]) {
                // Other arrays print their elements through Arrays.toString instead of the array's
                // identity.
                sb.append(Arrays.toString((Object[]) value));
            } else {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    private String name(int id) {
        try {
            return mHost.getContext().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return Integer.toString(id);
        }
    }
}
