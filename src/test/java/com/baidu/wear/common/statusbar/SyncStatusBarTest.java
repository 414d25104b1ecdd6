package com.baidu.wear.common.statusbar;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import com.baidu.wear.common.mobileclient.WatchTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncStatusBarTest extends WatchTest {

    @Test
    public void phoneVersionAndInterruptionStateReachTheWatch() throws Exception {
        OwsHostRule.idle();
        SyncStatusBar.INS.pushPhoneOSVersionToWearable(RuntimeEnvironment.getApplication());
        SyncStatusBar.INS.syncInterruptionsState(RuntimeEnvironment.getApplication(),
                SyncStatusBar.InterruptionsState.parse(2));
        OwsHostRule.idle();
        assertEquals(Build.VERSION.SDK_INT,
                DataMap.fromByteArray(host.getLocalData("/phoneosversion")).getInt("phoneosversion"));
        assertEquals(2, DataMap.fromByteArray(host.getLocalData("/interruptionsstate")).getInt("interruptionsstate"));
    }
}
