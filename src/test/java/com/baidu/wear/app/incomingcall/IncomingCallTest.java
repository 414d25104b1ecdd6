/*
 * Exercises the incoming-call path under Robolectric and the host from WatchTest. A phone-state
 * intent is handed to the receiver, the service it starts is run by hand, and the data item at
 * ITEM is polled until a given key appears. A local number-lookup server, a query-only contacts
 * provider matching one number, and a shadow that counts ended calls surround the service. The
 * lookup library keeps singletons in static instance fields, so they are cleared before and after
 * each test and the client is initialised against the fresh server's URL. Other tests send watch
 * requests to IncomingCallHandler and check the media-button broadcast, the ended calls, the SMS
 * quick reply and the headset service start.
 */
package com.baidu.wear.app.incomingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import com.baidu.query.QueryClient;
import com.baidu.query.server.NumberLookupServer;
import com.baidu.wear.common.mobileclient.WatchTest;
import java.lang.reflect.Field;
import com.baidu.wear.testing.QueryOnlyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.internal.ConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallTest.RecordingTelecom.class)
public class IncomingCallTest extends WatchTest {
    /**
     * Path of the call item the service puts for the watch. Ringing polls it, and hanging up must
     * remove it.
     */
    private static final String ITEM = "/incomingcall/incoming_call";
    /**
     * Started fresh for each test and stopped in stop().
     */
    private NumberLookupServer lookup;
    private Application app;

    /** The device's telecom service is not here: ending a call is recorded. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        /**
         * Static, so the test reads the count without reaching the shadow instance; serve resets
         * it to 0 before each test.
         */
        static int ended;

        @Implementation
        public boolean endCall() {
            ended++;
            // Returns true, as a device that ended the call would.
            return true;
        }
    }

    /** The phone's contacts: one person, 张三 at 138 0000 0001. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor rejects a row whose length differs from the projection, so this
            // provider answers only queries that ask for two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().replace(" ", "").equals("13800000001")) {
                cursor.addRow(new Object[] {"张三", "1"});
            }
            return cursor;
        }
    }

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RecordingTelecom.ended = 0;
        // Clears the last sent SMS so the quick-reply check sees only this test's message.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // a former test's background work may have filled them since it let go
        letGoLookup();
        lookup = new NumberLookupServer(0, "YOUR_APP_SECRET");
        lookup.start();
        // Called after the reset, so it initialises whatever instance getInstance provides now,
        // not one left over from a former test.
        QueryClient.getInstance(app).init(false, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("query_server_url", lookup.url()).commit();
        // Registers the provider under the contacts authority so that number lookups during
        // ringing reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stop() throws Exception {
        // The server is stopped first and the singletons cleared after it, so the next test does
        // not find a client still bound to a stopped server.
        lookup.stop();
        letGoLookup();
    }

    private static void letGoLookup() throws Exception {
        // Each of the three classes holds its singleton in a static field named instance, and
        // setting it to null makes the next use start afresh. Class.forName and getDeclaredField
        // throw if a class or field is missing, which fails the setup outright.
        for (String type : new String[] {"com.baidu.query.QueryClient", "com.baidu.query.store.CacheStore",
                "com.baidu.query.cache.CacheDatabase"}) {
            Field instance = Class.forName(type).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The next service started (not bound) with the action, or for the phone state. */
    private Intent nextService(String action) throws InterruptedException {
        // Up to 800 polls of 20 ms, about 16 seconds; the method returns null if nothing matching
        // appears.
        for (int i = 0; i < 800; i++) {
            // getNextStartedService removes the intent it returns, so intents matching neither
            // test are dropped for good.
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                // Nothing has started yet, so pending host work is run before polling again.
                OwsHostRule.idle();
                Thread.sleep(20);
            } else if (action.equals(intent.getAction()) || (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(PhoneStateIntentService.class.getName()))) {
                // Matches on the action, or on the component being PhoneStateIntentService
                // whatever its action.
                return intent;
            }
        }
        return null;
    }

    /** The phone rings: the receiver starts the service, which runs with the receiver's extras. */
    private DataMap ring(String number, String waitForKey) throws Exception {
        // startRinging runs the service on this thread. The lookup it triggers may finish later,
        // which is why the loop below polls.
        startRinging(number);
        DataMap item = null;
        // the lookup runs on its own thread, over HTTP to the lookup server; a busy machine may
        // take a while
        for (int i = 0; i < 2400; i++) {
            byte[] data = host.getLocalData(ITEM);
            item = data == null ? null : DataMap.fromByteArray(data);
            // The item can appear before the lookup fills it, so presence alone is not enough; the
            // caller names the key the awaited stage adds.
            if (item != null && item.containsKey(waitForKey)) {
                break;
            }
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        return item;
    }

    private void startRinging(String number) throws Exception {
        Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // A null number models a hidden caller: the extra is left out rather than set to null.
        if (number != null) {
            state.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        // The receiver is called directly rather than through a broadcast.
        new PhoneStateBroadcastReceiver().onReceive(app, state);
        // The receiver only starts the service; here it is found among the started services and
        // run by hand.
        Intent started = nextService("phoneState");
        assertEquals(PhoneStateIntentService.class.getName(), started.getComponent().getClassName());
        // The service is only created, not started. onHandleIntent is then called directly, so its
        // synchronous work is done when this returns.
        PhoneStateIntentService service = Robolectric.buildIntentService(PhoneStateIntentService.class, started).create().get();
        // Idled between create and handling, so work posted during create has run before the
        // intent is handled.
        OwsHostRule.idle();
        service.onHandleIntent(started);
    }

    @Test
    public void contactCallingReachesTheWatch() throws Exception {
        // Waits for displayName, expected to be the provider's single contact. phoneNumber keeps
        // the spaced form, although the provider matched the number without spaces.
        DataMap item = ring("138 0000 0001", "displayName");
        assertEquals("张三", item.getString("displayName"));
        assertEquals("138 0000 0001", item.getString("phoneNumber"));
        assertEquals("北京 移动", item.getString("location"));
        assertEquals("update_call_info", item.getString("command"));
        // A contact must get no business name.
        assertFalse(item.containsKey("poiName"));
    }

    @Test
    public void serviceNumberGetsItsBusinessName() throws Exception {
        DataMap item = ring("10086", "poiName");
        assertEquals("中国移动客服", item.getString("poiName"));
        // For this number the location is expected to be empty, not absent.
        assertEquals("", item.getString("location"));
    }

    @Test
    public void reportedNumberGetsItsTag() throws Exception {
        DataMap item = ring("400-123-4567", "reportName");
        assertEquals(3, item.getInt("reportId"));
        assertEquals("骚扰电话", item.getString("reportName"));
    }

    @Test
    public void hiddenNumberStillRingsAndEndingDeletes() throws Exception {
        // With no number the test waits for call_time_ms and expects start_call with no
        // phoneNumber key.
        DataMap item = ring(null, "call_time_ms");
        assertEquals("start_call", item.getString("command"));
        assertFalse(item.containsKey("phoneNumber"));

        hangUp();
        // Hanging up must delete the item, not merely change it.
        assertNull(host.getLocalData(ITEM));
    }

    @Test
    public void endedCallStaysOffTheWatchWhenTheLookupAnswersLate() throws Exception {
        // Only startRinging is called, with no wait for the lookup, so the lookup is still pending
        // when the call ends.
        startRinging("10086");
        hangUp();
        // the lookup of the ended call answers meanwhile
        for (int i = 0; i < 60; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
            assertNull(host.getLocalData(ITEM));
        }
    }

    /** The call ends, handled by the service's next instance. */
    private void hangUp() {
        // An idle-state intent, run on a new service instance.
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        // No receiver is involved here; the intent goes straight to the service.
        Robolectric.buildIntentService(PhoneStateIntentService.class, idle).create().get().onHandleIntent(idle);
    }

    @Test
    public void watchAnswersRejectsAndReplies() throws Exception {
        // Messages under the incomingcall prefix are routed to a handler made for this test.
        manager.getMessageManager().addMessageHandler("incomingcall", new IncomingCallHandler(app));
        request("/incomingcall/incoming_call/answer_call_action", new DataMap());
        // Each check waits for the nth sent message before looking at the effect of its request.
        awaitSent(1);
        // Answering is checked by the first broadcast being a media-button intent.
        assertEquals(Intent.ACTION_MEDIA_BUTTON, shadowOf(app).getBroadcastIntents().get(0).getAction());

        request("/incomingcall/incoming_call/reject_call_action", new DataMap());
        awaitSent(2);
        // Rejecting ends the call once.
        assertEquals(1, RecordingTelecom.ended);

        DataMap reply = new DataMap();
        reply.putString("phoneNumber", "13800000001");
        reply.putString("message", "开会中，稍后回电");
        request("/incomingcall/incoming_call/quick_reply", reply);
        awaitSent(3);
        assertEquals("开会中，稍后回电", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // The quick reply both sends the SMS and ends the call, raising the count to 2.
        assertEquals(2, RecordingTelecom.ended);
    }

    @Test
    public void connectedWatchStartsTheHeadsetService() throws Exception {
        // A Wearable API client is connected, and the host is idled so the connection completes.
        ApiClient client = new ApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        OwsHostRule.idle();
        // Stores a connection configuration carrying this address; await blocks until the put has
        // a result.
        Wearable.ConnectionApi.putConfiguration(client,
                new ConnectionConfiguration("W1", "00:11:22:33:44:55", 1, 1, true)).await();
        // The handler is only constructed, not registered for messages, and must act on the
        // connected configuration by itself.
        new IncomingCallHandler(app);
        OwsHostRule.idle();
        Intent headset = nextService("com.baidu.wear.app.incomingcall.CONNECT_BTHEADSET");
        assertEquals("com.baidu.wear.app.incomingcall.CONNECT_BTHEADSET", headset.getAction());
        // The configuration's address is passed on as connectedDeviceAddress.
        assertEquals("00:11:22:33:44:55", headset.getStringExtra("connectedDeviceAddress"));
        assertTrue(client.isConnected());
    }
}
