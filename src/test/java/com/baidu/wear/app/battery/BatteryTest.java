/*
 * Drives the battery feature through the host from AppTest. The watch side puts a battery data
 * item on the sippers path, and the phone side sends refresh messages on the refresh path.
 * watchPutsBattery builds an item with a level, time since charge, one app entry, a timestamp and
 * a request id, and requests reads back the ids the phone sent. The tests check that the settings
 * screen asks once and enables its detail button, that only a stale stored item causes a new
 * request, and how the time formatters render an hour.
 */
package com.baidu.wear.app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.testing.AppTest;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.Robolectric;

/** The watch's battery item on the battery screen and in the detail list. */
public class BatteryTest extends AppTest {

    /**
     * The timestamp lets a test backdate the item. The request id is the one the phone sent, or 0
     * when no request preceded the item.
     */
    private void watchPutsBattery(long timestamp, long requestId) throws Exception {
        DataMap stats = new DataMap();
        stats.putDouble("battery_percentage_total", 12.5);
        DataMap sipper = new DataMap();
        sipper.putString("name", "Maps");
        sipper.putString("package", "com.example.maps");
        sipper.putDataMap("stats", stats);
        DataMap status = new DataMap();
        status.putInt("battery_level", 80);
        status.putLong("time_since_charged", 3600000L);
        DataMap item = new DataMap();
        item.putDataMap("stats_info", status);
        // The single app entry goes into a mutable ArrayList; the detail list is later expected to
        // show one row for it.
        item.putDataMapArrayList("sippers", new ArrayList<DataMap>(Collections.singletonList(sipper)));
        item.putLong("timestamp", timestamp);
        item.putLong("request_id", requestId);
        // The empty map means the item carries only its bytes, with no assets.
        host.putDataItemFromWatch(BatteryPaths.sippersPath, item.toByteArray(), Collections.<String, byte[]>emptyMap());
    }

    /** The battery requests the phone sent the watch: their request ids. */
    private ArrayList<Long> requests() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (WearableServiceHost.SentMessage sent : host.getSentMessages()) {
            // Each refresh message wraps a DataMap whose data byte array holds a second DataMap,
            // and the request id is read from that inner one.
            if (sent.path.equals(BatteryPaths.refreshPath))
                ids.add(DataMap.fromByteArray(DataMap.fromByteArray(sent.data).getByteArray("data")).getLong("request_id"));
        }
        return ids;
    }

    @Test
    public void batteryScreenShowsTheWatchItemAndTheDetailListItsEntries() throws Exception {
        pairWatch();
        // Sets is_connected in the device preferences before either screen is built.
        app.getSharedPreferences("device", 0).edit().putBoolean("is_connected", true).commit();
        Robolectric.buildActivity(StatusActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.showBatteryStatus();
        // Exactly one request must go out before the answer is put, and its id is echoed back in
        // the item.
        await("the battery request", () -> requests().size() == 1);
        watchPutsBattery(System.currentTimeMillis(), requests().get(0));
        // The button turning enabled is taken as the sign that the item reached the screen.
        await("the detail button", () -> settings.findViewById(R.id.battery_detail_button).isEnabled());

        settings.findViewById(R.id.battery_detail_button).performClick();
        // Robolectric only records the started activity, so the recorded intent is used to build
        // the detail activity here.
        Intent detail = shadowOf(settings).getNextStartedActivity();
        BatteryUsageDetailActivity list = Robolectric.buildActivity(BatteryUsageDetailActivity.class, detail).setup().get();
        // One app entry in the item gives one row.
        assertEquals(1, ((ListView) list.findViewById(R.id.battery_usage_app_listview)).getAdapter().getCount());
    }

    @Test
    public void itemOlderThanTwoMinutesIsAskedForAgain() throws Exception {
        watchPutsBattery(System.currentTimeMillis(), 0);
        DataItem[] received = new DataItem[1];
        BatteryStore.Listener listener = new BatteryStore.Listener() {
            public void onRequestStarted() {
            }

            public void onDataReceived(DataItem data) {
                received[0] = data;
            }

            public void onRequestFailed() {
            }
        };
        // refresh(false) is called while the stored item is only seconds old. The item comes back
        // through onDataReceived, and the assertion after it checks that no refresh message was
        // sent.
        new BatteryStore(app, WearableServiceHost.WATCH_NODE_ID, listener).refresh(false);
        await("the fresh item", () -> received[0] != null);
        assertTrue(requests().isEmpty());

        // This item is three minutes old, past the two-minute limit in the test's name, so the
        // same refresh call must now send a request.
        watchPutsBattery(System.currentTimeMillis() - 3 * 60 * 1000, 0);
        new BatteryStore(app, WearableServiceHost.WATCH_NODE_ID, listener).refresh(false);
        await("the battery request", () -> requests().size() == 1);
    }

    @Test
    public void aWholeHourReadsAsOneHour() {
        // 60 × 60 × 1,000,000 = 3,600,000,000. Both formatters must render this value as a whole
        // hour: 1小时 and 01:00.
        long hour = 60L * 60 * 1000000;
        assertEquals("1小时", TimeFormat.formatDuration(hour));
        assertEquals("01:00", TimeFormat.formatClock(hour));
    }
}
