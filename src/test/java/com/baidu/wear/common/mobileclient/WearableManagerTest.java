/*
 * Drives the phone-side wearable manager from a simulated watch host and checks each channel end
 * to end: watch requests routed to a registered message handler and answered, phone requests
 * answered or timed out, watch data items delivered to listeners by the path's first segment,
 * local puts written to the host's store, and peer connect and disconnect events. Each test
 * registers its callbacks on the manager first, then acts through the host, then waits by latch or
 * polling, because delivery is asynchronous.
 */
package com.baidu.wear.common.mobileclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.OwsHostRule;
import org.norreria.wear.ows.PutDataMapRequest;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearableManagerTest extends WatchTest {

    @Test
    public void watchRequestReachesHandlerAndReplyReachesWatch() throws Exception {
        // The handler is registered under the first path segment "x", so the watch's "/x/ping"
        // reaches it. It echoes path and payload, so the reply shows both arrived, here as
        // "/x/ping:hi".
        manager.getMessageManager().addMessageHandler("x", new MessageHandler() {
            @Override
            public byte[] handleMessage(String path, byte[] data) {
                return (path + ":" + new String(data)).getBytes();
            }
        });
        host.sendMessageFromWatch("/x/ping", envelope(7, 1, "hi".getBytes()));
        // The reply goes back on the request's path, in an envelope whose id must match the
        // request's 7 and whose status the test expects to be 0.
        WearableServiceHost.SentMessage reply = awaitSent(1);
        DataMap answer = DataMap.fromByteArray(reply.data);
        assertEquals("/x/ping", reply.path);
        assertEquals(7, answer.getInt("id"));
        assertEquals(0, answer.getInt("status"));
        assertArrayEquals("/x/ping:hi".getBytes(), answer.getByteArray("data"));
    }

    @Test
    public void requestToWatchGetsItsReplyOrTimesOut() throws Exception {
        // Holds whatever result the callback gets. The same callback serves both requests, so the
        // holder is cleared between them.
        final AtomicReference<TaskResult<byte[]>> answered = new AtomicReference<TaskResult<byte[]>>();
        ReplyCallback<byte[]> callback = new ReplyCallback<byte[]>() {
            @Override
            public void onResult(TaskResult<byte[]> result) {
                answered.set(result);
            }
        };
        manager.getMessageManager().sendRequest(WearableServiceHost.WATCH_NODE_ID, "/settings/rpc", new byte[] {5}, callback);
        WearableServiceHost.SentMessage request = awaitSent(1);
        // The outgoing request is an envelope too. Its generated id is read back so the watch's
        // reply can carry the same id.
        DataMap sent = DataMap.fromByteArray(request.data);
        assertArrayEquals(new byte[] {5}, sent.getByteArray("data"));
        OwsHostRule.idle();
        host.sendMessageFromWatch("/settings/rpc", envelope(sent.getInt("id"), 2, new byte[] {6}));
        // Polls for the callback for up to 400 × 20 ms, about 8 s, since the reply is delivered
        // asynchronously.
        for (int i = 0; i < 400 && answered.get() == null; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(new byte[] {6}, answered.get().get());

        answered.set(null);
        // This second request never gets a reply from the watch, so only a timeout can end it.
        manager.getMessageManager().sendRequest(WearableServiceHost.WATCH_NODE_ID, "/settings/rpc", new byte[] {1}, callback);
        awaitSent(2);
        for (int i = 0; i < 400 && answered.get() == null; i++) {
            // Letting time pass on the host side each round lets the unanswered request reach its
            // timeout. Its failure is expected to wrap a TimeoutException.
            OwsHostRule.idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(answered.get().getException().getCause() instanceof TimeoutException);
    }

    @Test
    public void watchDataReachesListenersByFirstSegment() throws Exception {
        // Two events are expected: the add and the delete of "/battery/status".
        final CountDownLatch events = new CountDownLatch(2);
        final AtomicReference<DataItem> added = new AtomicReference<DataItem>();
        final AtomicReference<DataItem> deleted = new AtomicReference<DataItem>();
        manager.getDataManager().addListener("battery", new DataChangeListener() {
            @Override
            public void onDataItemAdded(DataItem item) {
                added.set(item);
                events.countDown();
            }

            @Override
            public void onDataItemDeleted(DataItem item) {
                deleted.set(item);
                events.countDown();
            }
        });
        DataMap map = new DataMap();
        map.putInt("level", 55);
        host.putDataItemFromWatch("/battery/status", map.toByteArray(), Collections.<String, byte[]>emptyMap());
        // This item's first segment is "other", not "battery", so it is not meant to reach the
        // listener.
        host.putDataItemFromWatch("/other/status", map.toByteArray(), Collections.<String, byte[]>emptyMap());
        host.deleteDataItemFromWatch("/battery/status");
        assertTrue(events.await(5, TimeUnit.SECONDS));
        // The added item's payload is the DataMap the watch wrote, so its level decodes back to
        // 55.
        assertEquals(55, DataMap.fromByteArray(added.get().getData()).getInt("level"));
        assertEquals("/battery/status", deleted.get().getUri().getPath());
    }

    @Test
    public void blockingAndAsyncPutsLandInTheStore() throws Exception {
        OwsHostRule.idle();
        PutDataMapRequest request = PutDataMapRequest.create("/mutedapps/com.example");
        request.getDataMap().putBoolean("muted", true);
        // The blocking put returns the stored item, and the host's local store must then hold the
        // same path.
        DataItem item = manager.getDataManager().putDataItemBlocking(request.asPutDataRequest());
        assertEquals("/mutedapps/com.example", item.getUri().getPath());
        assertNotNull(host.getLocalData("/mutedapps/com.example"));

        final AtomicReference<ResultSupplier<DataItem>> result = new AtomicReference<ResultSupplier<DataItem>>();
        // The async put reports through a callback with a supplier. The idle that follows lets
        // that callback run before the result is read.
        manager.getDataManager().putDataItem(PutDataMapRequest.create("/setup/prefs").asPutDataRequest(),
                new DataResultCallback<DataItem>() {
                    @Override
                    public void onResult(ResultSupplier<DataItem> supplier) {
                        result.set(supplier);
                    }
                });
        OwsHostRule.idle();
        assertEquals("/setup/prefs", result.get().get().getUri().getPath());
        assertNotNull(host.getLocalData("/setup/prefs"));
        // A path that was never written reads back as null rather than throwing.
        assertNull(manager.getDataManager().getDataItem("/nothing/here"));
    }

    @Test
    public void peerEventsReachNodeListeners() throws Exception {
        final CountDownLatch events = new CountDownLatch(2);
        manager.getNodeManager().addListener(new NodeApi.NodeListener() {
            @Override
            public void onPeerConnected(Node peer) {
                events.countDown();
            }

            @Override
            public void onPeerDisconnected(Node peer) {
                events.countDown();
            }
        });
        // Disconnecting and then reconnecting gives one event per callback, which together release
        // the latch of two.
        host.setWatchConnected(false);
        host.setWatchConnected(true);
        assertTrue(events.await(5, TimeUnit.SECONDS));
        // The node id reported is the watch host's fixed id.
        assertEquals(WearableServiceHost.WATCH_NODE_ID, manager.getNodeManager().getNodeId());
    }
}
