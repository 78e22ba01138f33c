package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The model-2 hub opens the dialer, call log, phonebook and favourites; back returns to
 * the hub, and back on the hub asks the host to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Test
    public void hubOpensEachControlAndBackReturns() {
        WatchHost host = new WatchHost(2);
        host.register();
        host.addContact("Ada Lovelace", "0701234567", true);
        host.addCall("0701234567", CallLog.Calls.INCOMING_TYPE,
                System.currentTimeMillis() - 60000);

        host.startAndResume();
        assertEquals(R.layout.layout_hub, host.lastLayout());

        int[][] buttons = {
                { R.id.btn_dialer, R.layout.layout_dialer },
                { R.id.btn_call_log, R.layout.layout_log_list },
                // One letter only: the quick select hands over to the list.
                { R.id.btn_phonebook, R.layout.layout_phonebook_list },
                { R.id.btn_favourites, R.layout.layout_phonebook_favourites },
        };
        for (int[] button : buttons) {
            String name = host.getContext().getResources().getResourceEntryName(button[0]);
            host.clearSent();
            host.click(button[0], 0);
            assertEquals(name, button[1], host.lastLayout());

            host.clearSent();
            host.back();
            assertEquals("back from " + name, R.layout.layout_hub, host.lastLayout());
            assertNull(host.last("STOP_REQUEST"));
        }

        host.clearSent();
        host.back();
        assertNotNull(host.last("STOP_REQUEST"));
        assertNull(host.last("PROCESS_LAYOUT"));
    }
}
