/*
 * Drives the phone's listeners for data items the watch publishes, using the host and manager from
 * WatchTest, and checks what each listener made of them: device prefs from the setup item,
 * collected watch apps, statistics events logged under the StatService tag, and SMS rows put for
 * the watch or sent from it. Each test registers its listener on the data manager under a path
 * prefix before the watch puts an item. It then polls for the result rather than checking it at
 * once. The polls run at most 800 rounds of 25 ms, about 20 seconds, before the assertions decide.
 */
package com.baidu.wear.app.watchdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import com.baidu.wear.app.mtj.MtjDataListener;
import com.baidu.wear.app.mute.MuteAppManager;
import com.baidu.wear.app.sms.SmsObserver;
import com.baidu.wear.app.sms.SmsRpcService;
import com.baidu.wear.app.ui.voiceaction.DevicePrefs;
import com.baidu.wear.app.ui.voiceaction.DevicePrefsManager;
import com.baidu.wear.common.mobileclient.WatchTest;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import com.baidu.wear.testing.QueryOnlyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The watch's data items the phone follows, wired as WearApplication wires them. */
@RunWith(RobolectricTestRunner.class)
public class WatchDataListenersTest extends WatchTest {
    private Application app;

    /**
     * JUnit runs this after WatchTest.wireWatch, so host and manager are already in place when a
     * test body starts.
     */
    @Before
    public void wire() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs before WatchTest.releaseWatch. It nulls the static field named instance on both manager
     * classes by reflection, so the object one test fetched through getInstance is no longer held
     * in that field when the next test starts.
     */
    @After
    public void forget() throws Exception {
        for (Class<?> type : new Class<?>[] {DevicePrefsManager.class, MuteAppManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Builds a serialized DataMap from alternating keys and string values, e.g. map("a", "1", "b",
     * "2") puts a=1 and b=2. No arguments give an empty map, and an odd count throws
     * ArrayIndexOutOfBoundsException when reading the last key's missing value.
     */
    private static byte[] map(String... keysAndValues) {
        DataMap map = new DataMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map.toByteArray();
    }

    @Test
    public void setupItemGivesTheDevicePrefs() throws Exception {
        DevicePrefsManager prefs = DevicePrefsManager.getInstance(app);
        manager.getDataManager().addListener("setup", prefs);
        manager.getNodeManager().addListener(prefs);
        // The latch lets the poll below stop as soon as the listener fires; the reference carries
        // the delivered prefs out of the anonymous listener, which can only capture final locals.
        final CountDownLatch changed = new CountDownLatch(1);
        final AtomicReference<DevicePrefs> seen = new AtomicReference<DevicePrefs>();
        prefs.addListener(new DevicePrefsManager.DevicePrefsListener() {
            @Override
            public void onDevicePrefsChanged(DevicePrefs newPrefs) {
                seen.set(newPrefs);
                changed.countDown();
            }
        });
        // No version key is put, which is why hasOemVersion is expected false while hasOem is true
        // for the given companion package.
        host.putDataItemFromWatch("/setup/oem_setup_info",
                map("product_name", "DuWear", "oem_companion_pkg", "com.example.oem", "source_name", "W1"),
                Collections.<String, byte[]>emptyMap());
        // idle runs on each round so work queued for the main looper also gets to run; if the
        // listener never fires, seen is still null after about 20 s.
        for (int i = 0; i < 800 && changed.getCount() > 0; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        assertEquals("DuWear", seen.get().productName);
        assertTrue(seen.get().hasOem());
        assertFalse(seen.get().hasOemVersion());
        // The prefs carry the id of the node the item came from, the host's watch node.
        assertEquals(WearableServiceHost.WATCH_NODE_ID, seen.get().nodeId);

        // Dropping the connection is expected to clear the prefs; this loop only sleeps and does
        // not idle the main looper.
        host.setWatchConnected(false);
        for (int i = 0; i < 800 && prefs.getDevicePrefs() != null; i++) {
            Thread.sleep(25);
        }
        assertNull(prefs.getDevicePrefs());
    }

    @Test
    public void watchAppsAreCollected() throws Exception {
        MuteAppManager apps = MuteAppManager.getInstance(app);
        // Both items below share the registered prefix, but only the one under app_sync/1 is
        // expected to become an entry.
        manager.getDataManager().addListener("watch_app_sync", apps);
        host.putDataItemFromWatch("/watch_app_sync/app_sync/1",
                map("KEY_WATCH_APP_PACKAGE_NAME", "com.example.run", "KEY_WATCH_APP_PACKAGE_INFO", "跑步"),
                Collections.<String, byte[]>emptyMap());
        host.putDataItemFromWatch("/watch_app_sync/other", map("KEY_WATCH_APP_PACKAGE_NAME", "x"),
                Collections.<String, byte[]>emptyMap());
        for (int i = 0; i < 800 && apps.getEntries().isEmpty(); i++) {
            Thread.sleep(25);
        }
        // A further 100 ms after the first entry appears gives the second item time to arrive, so
        // a wrongly collected second entry would break the size check.
        Thread.sleep(100);
        assertEquals(1, apps.getEntries().size());
        assertEquals("com.example.run", apps.getEntries().get(0).getPackageName());
    }

    @Test
    public void statisticsEventsGoToTheStatisticsSdk() throws Exception {
        manager.getDataManager().addListener("mtj", new MtjDataListener(app));
        host.putDataItemFromWatch("/mtj/event", map("eventId", "020001", "label", "抬腕亮屏"),
                Collections.<String, byte[]>emptyMap());
        for (int i = 0; i < 800 && ShadowLog.getLogsForTag("StatService").isEmpty(); i++) {
            Thread.sleep(25);
        }
        // The expected message joins "event ", the eventId and the label with spaces, all taken
        // from the item put above.
        assertEquals("event 020001 抬腕亮屏", ShadowLog.getLogsForTag("StatService").get(0).msg);
    }

    /** The phone's received messages: the newest first. */
    public static class Inbox extends QueryOnlyProvider {
        /**
         * Static so the test can swap the row the provider returns between onChange calls; it
         * keeps its value across tests, which is why the SMS test resets it first. The four values
         * are matched by position to the projection the caller asks for.
         */
        static Object[] newest = {5L, "10086", "余额不足", 1000L};


        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row whatever the uri, selection or order;
            // MatrixCursor.addRow throws IllegalArgumentException unless the projection has
            // exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(newest);
            return cursor;
        }
    }

    @Test
    public void newSmsIsPutForTheWatchOnce() throws Exception {
        Inbox.newest = new Object[] {5L, "10086", "余额不足", 1000L};
        // Registers Inbox under the authority sms so content queries for that authority reach it.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        SmsRpcService service = new SmsRpcService(manager, app);
        manager.getDataManager().addListener("sms", service);
        // The observer gets a main-looper handler and the service; onChange is then called
        // directly rather than through a content change notification.
        SmsObserver observer = new SmsObserver(app, new Handler(Looper.getMainLooper()), service);
        OwsHostRule.idle();
        observer.onChange(false);
        OwsHostRule.idle();
        DataMap sms = DataMap.fromByteArray(host.getLocalData("/sms/received"));
        assertEquals("10086", sms.getString("phoneNumber"));
        assertEquals("余额不足", sms.getString("message"));
        // Same id 5 and date 1000 with a different body: the stored message must stay the old one,
        // so a row already put is not put again even when its text differs.
        Inbox.newest = new Object[] {5L, "10086", "同一条短信", 1000L};
        observer.onChange(false);
        OwsHostRule.idle();
        assertEquals("余额不足", DataMap.fromByteArray(host.getLocalData("/sms/received")).getString("message"));
        // A new id 6 and a later date replace the stored message.
        Inbox.newest = new Object[] {6L, "10010", "新短信", 2000L};
        observer.onChange(false);
        OwsHostRule.idle();
        assertEquals("新短信", DataMap.fromByteArray(host.getLocalData("/sms/received")).getString("message"));

        // Clearing first makes the poll below wait for the send this item triggers, not for an
        // earlier one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        host.putDataItemFromWatch("/sms/send", map("phoneNumber", "10010", "message", "收到"),
                Collections.<String, byte[]>emptyMap());
        for (int i = 0; i < 800 && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(25);
        }
        assertEquals("收到", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }
}
