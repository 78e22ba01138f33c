package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ControlManagerBase.startControl swaps controls: the old one is paused, stopped and destroyed as
 * far as the host had brought it, and the new one started, and resumed only when the old one was
 * in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlLifecycleTest {

    private final List<String> mLog = new ArrayList<String>();

    private ControlManagerBase mManager;

    /** Records the lifecycle calls it gets into the shared log. */
    private class Recorder extends ControlExtension {

        private final String mName;

        Recorder(String name) {
            super(RuntimeEnvironment.getApplication(), WatchHost.PACKAGE);
            mName = name;
        }

        @Override
        public void onStart() {
            mLog.add(mName + ".start");
        }

        @Override
        public void onResume() {
            mLog.add(mName + ".resume");
        }

        @Override
        public void onPause() {
            mLog.add(mName + ".pause");
        }

        @Override
        public void onStop() {
            mLog.add(mName + ".stop");
        }

        @Override
        public void onDestroy() {
            mLog.add(mName + ".destroy");
        }
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mManager = new ControlManagerBase(context, WatchHost.PACKAGE,
                new Handler(Looper.getMainLooper()), null, null);
        mManager.startControl(new Recorder("old"));
    }

    private void swapAndExpect(String... expected) {
        mLog.clear();
        mManager.startControl(new Recorder("new"));
        assertEquals(Arrays.asList(expected), mLog);
    }

    @Test
    public void foregroundControlIsPausedStoppedDestroyedThenNewStartedAndResumed() {
        mManager.onResume();
        swapAndExpect("old.pause", "old.stop", "old.destroy", "new.start", "new.resume");
        // The host's next event reaches the new control, which is now the foreground one.
        mLog.clear();
        mManager.onPause();
        mManager.onResume();
        assertEquals(Arrays.asList("new.pause", "new.resume"), mLog);
    }

    @Test
    public void pausedControlIsStoppedAndDestroyedAndTheNewOneOnlyStarted() {
        mManager.onResume();
        mManager.onPause();
        swapAndExpect("old.stop", "old.destroy", "new.start");
    }

    @Test
    public void stoppedControlIsOnlyDestroyedAndANullControlChangesNothing() {
        mManager.onResume();
        mLog.clear();
        mManager.startControl(null);
        mManager.onPause();
        assertEquals(Arrays.asList("old.pause"), mLog);

        mManager.onStop();
        mLog.clear();
        mManager.startControl(new Recorder("new"));
        // The host has already stopped the old control: it is only destroyed, the new one not
        // resumed.
        assertEquals("old.destroy", mLog.get(0));
        assertFalse(mLog.contains("old.stop"));
        assertFalse(mLog.contains("new.resume"));
    }
}
