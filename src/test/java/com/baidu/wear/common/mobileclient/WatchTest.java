package com.baidu.wear.common.mobileclient;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import com.baidu.wear.testing.AppTest;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.OwsHostRule;
import org.norreria.wear.ows.common.binding.ConnectionSupervisor;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's wearable layer wired as the app wires it, against the host stand-in, with the watch's
 * side at hand. Singletons that hold the connection are let go after each test.
 */
public abstract class WatchTest {
    protected WearableServiceHost host;
    protected WearableManager manager;

    @Before
    public void wireWatch() throws Exception {
        // work a former test left running may have filled these since that test let go
        releaseWatch();
        AppTest.freshBackgroundQueue();
        host = OwsHostRule.install();
        manager = WearableManager.getInstance(RuntimeEnvironment.getApplication());
        OwsHostRule.bindListener(host, BWSDispatchingWearableListenerService.class);
    }

    @After
    public void releaseWatch() throws Exception {
        for (Class<?> type : new Class<?>[] {WearableManager.class, ConnectionSupervisor.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The envelope MessageManager wraps requests (type 1) and replies (type 2) in. */
    protected static byte[] envelope(int id, int type, byte[] data) {
        DataMap map = new DataMap();
        map.putInt("id", id);
        map.putByte("type", (byte) type);
        map.putByteArray("data", data);
        map.putInt("status", 0);
        return map.toByteArray();
    }

    /** The watch sends a request on the path; the phone's handler gets the data. */
    protected void request(String path, DataMap data) throws Exception {
        host.sendMessageFromWatch(path, envelope(1, 1, data.toByteArray()));
    }

    /** Waits for the count-th message to the watch, running the main looper meanwhile. */
    protected WearableServiceHost.SentMessage awaitSent(int count) throws InterruptedException {
        for (int i = 0; i < 800 && host.getSentMessages().size() < count; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        List<WearableServiceHost.SentMessage> sent = host.getSentMessages();
        assertTrue("nothing sent to the watch", sent.size() >= count);
        return sent.get(count - 1);
    }

    /** The data of a reply or request sent to the watch, out of its envelope. */
    protected static DataMap payload(WearableServiceHost.SentMessage message) {
        return DataMap.fromByteArray(DataMap.fromByteArray(message.data).getByteArray("data"));
    }
}
