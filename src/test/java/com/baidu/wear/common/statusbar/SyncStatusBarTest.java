/*
 * Checks the status bar sync in both directions. The phone's OS version and interruption state are
 * written to the watch as data items, and an interruption state written by the watch comes back to
 * the notification collector as a started-service request. The test forwards that request by hand,
 * because Robolectric only records started services and does not run them.
 */
package com.baidu.wear.common.statusbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import com.baidu.wear.common.stream.NotificationCollectorService;
import com.baidu.wear.testing.AppTest;
import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class SyncStatusBarTest extends AppTest {

    @Test
    public void phoneVersionAndInterruptionStateReachTheWatch() throws Exception {
        OwsHostRule.idle();
        SyncStatusBar.INS.pushPhoneOSVersionToWearable(app);
        SyncStatusBar.INS.syncInterruptionsState(app, SyncStatusBar.InterruptionsState.parse(2));
        OwsHostRule.idle();
        // The version item carries the SDK level of the running platform, here the one Robolectric
        // simulates.
        assertEquals(Build.VERSION.SDK_INT,
                DataMap.fromByteArray(host.getLocalData("/phoneosversion")).getInt("phoneosversion"));
        assertEquals(2, DataMap.fromByteArray(host.getLocalData("/interruptionsstate")).getInt("interruptionsstate"));
    }

    @Test
    public void phoneFilterGoesToTheWatchAndTheWatchsStateIsApplied() throws Exception {
        ServiceController<NotificationCollectorService> service = Robolectric.buildService(NotificationCollectorService.class);
        NotificationCollectorService collector = service.get();
        // The filter is requested before create, so the service starts with priority already set,
        // and that is the value the watch is expected to receive.
        collector.requestInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        service.create();
        await("the phone's filter for the watch", () -> host.getLocalData("/interruptionsstate") != null);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY,
                DataMap.fromByteArray(host.getLocalData("/interruptionsstate")).getInt("interruptionsstate"));

        DataMap state = new DataMap();
        state.putInt("interruptionsstate", NotificationManager.INTERRUPTION_FILTER_NONE);
        host.putDataItemFromWatch("/interruptionsstate", state.toByteArray(), java.util.Collections.emptyMap());
        Intent[] request = new Intent[1];
        // Scans every started service for the filter request carrying 3, the platform value of
        // INTERRUPTION_FILTER_NONE that the watch wrote above. The one-element array is a holder
        // the lambda can fill.
        await("the watch's state for the collector", () -> {
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if (NotificationCollectorService.REQUEST_INTERRUPTIONS_FILTER.equals(started.getAction())
                        && started.getIntExtra(NotificationCollectorService.NOTIFICATION_INTERRUPTIONS_FILTER_KEY, 0) == 3)
                    request[0] = started;
            }
            return request[0] != null;
        });
        // Handing the intent to the collector applies it, so its current filter becomes the
        // watch's.
        collector.onStartCommand(request[0], 0, 1);
        assertEquals(3, collector.getCurrentInterruptionFilter());
    }
}
