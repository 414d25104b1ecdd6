/*
 * Tests the wearable client API against a WearableServiceHost installed by OwsHostRule: connect
 * installs a new host and connects a client before each test, and disconnect releases it after.
 * The tests cover data items, messages and nodes, assets, connection configurations, calls made
 * before connecting, and delivery of watch events to a WearableListenerService. Results are read
 * by await on each PendingResult and compared with what the host recorded.
 */
package org.norreria.wear.ows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.FreezableUtils;
import org.norreria.wear.ows.internal.ConnectionConfiguration;
import org.norreria.wear.ows.internal.WearableServiceHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WearableClientTest {
    private WearableServiceHost host;
    private ApiClient client;

    @Before
    public void connect() {
        // The host is installed before connecting, since connect binds through the intent that
        // install registers.
        host = OwsHostRule.install();
        client = new ApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        // The connection completes on the main looper, so it is idled before isConnected is
        // checked.
        OwsHostRule.idle();
        assertTrue(client.isConnected());
    }

    @After
    public void disconnect() {
        // Disconnects and runs the looper ten seconds on.
        OwsHostRule.release(client);
    }

    @Test
    public void putGetAndDeleteDataItem() {
        PutDataMapRequest put = PutDataMapRequest.create("/settings/time");
        put.getDataMap().putString("zone", "Asia/Shanghai");
        put.getDataMap().putLong("time", 42L);
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(client, put.asPutDataRequest()).await();
        assertTrue(result.getStatus().isSuccess());
        assertEquals("/settings/time", result.getDataItem().getUri().getPath());

        // A wear uri with only a path selects the items at that path, here exactly one.
        DataItemBuffer buffer = Wearable.DataApi.getDataItem(client,
                new Uri.Builder().scheme("wear").path("/settings/time").build()).await();
        // Freezing copies the items out so they stay usable after buffer.release().
        List<DataItem> items = FreezableUtils.freezeIterable(buffer);
        buffer.release();
        assertEquals(1, items.size());
        DataMap map = DataMapItem.fromDataItem(items.get(0)).getDataMap();
        assertEquals("Asia/Shanghai", map.getString("zone"));
        assertEquals(42L, map.getLong("time"));

        // Deleting by /settings with the third argument 1 removes /settings/time, as getLocalData
        // returning null shows.
        Uri uri = new Uri.Builder().scheme("wear").path("/settings").build();
        assertEquals(Status.SUCCESS.getStatusCode(),
                ((org.norreria.wear.ows.internal.DataApiImpl) Wearable.DataApi)
                        .deleteDataItemsForUri(client, uri, 1).await().getStatus().getStatusCode());
        assertNull(host.getLocalData("/settings/time"));
    }

    @Test
    public void messageReachesTheWatchAndNodesListIt() {
        MessageApi.SendMessageResult sent = Wearable.MessageApi.sendMessage(client,
                WearableServiceHost.WATCH_NODE_ID, "/phone_action/call", new byte[] {1, 2}).await();
        assertTrue(sent.getStatus().isSuccess());
        // This send is the first recorded one, since connect installs a new host for each test.
        WearableServiceHost.SentMessage message = host.getSentMessages().get(0);
        assertEquals(sent.getRequestId(), message.requestId);
        assertEquals("/phone_action/call", message.path);
        assertArrayEquals(new byte[] {1, 2}, message.data);

        List<Node> nodes = Wearable.NodeApi.getConnectedNodes(client).await().getNodes();
        assertEquals(WearableServiceHost.WATCH_NODE_ID, nodes.get(0).getId());
        // An unknown node id makes the send fail through its status rather than by throwing.
        assertFalse(Wearable.MessageApi.sendMessage(client, "nobody", "/x", null).await().getStatus().isSuccess());
    }

    @Test
    public void assetBytesRoundTrip() throws Exception {
        byte[] bytes = "watch face background".getBytes("UTF-8");
        PutDataMapRequest put = PutDataMapRequest.create("/watch_face/background");
        // An asset built from bytes; the host stores them under the item's path and key.
        put.getDataMap().putAsset("image", Asset.createFromBytes(bytes));
        DataItem item = Wearable.DataApi.putDataItem(client, put.asPutDataRequest()).await(5, TimeUnit.SECONDS).getDataItem();
        assertArrayEquals(bytes, host.getLocalAsset("/watch_face/background", "image"));

        // This asset comes from the stored item, unlike the bytes-only one that getFdForAsset
        // rejects in the next test.
        Asset asset = DataMapItem.fromDataItem(item).getDataMap().getAsset("image");
        InputStream in = Wearable.DataApi.getFdForAsset(client, asset).await().getInputStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads one byte at a time until the stream reports its end.
        for (int b; (b = in.read()) != -1; ) {
            read.write(b);
        }
        in.close();
        assertArrayEquals(bytes, read.toByteArray());
    }

    @Test(expected = IllegalArgumentException.class)
    public void assetWithBytesIsNotFetched() {
        // An asset still holding its bytes makes the call throw IllegalArgumentException directly,
        // not through a result.
        Wearable.DataApi.getFdForAsset(client, Asset.createFromBytes(new byte[] {1}));
    }

    @Test
    public void connectionConfigurationsChange() {
        // Saved with its last argument false, so the enableConnection call below has a change to
        // make.
        ConnectionConfiguration config = new ConnectionConfiguration("W1", "00:11:22:33:44:55", 1, 1, false);
        assertTrue(Wearable.ConnectionApi.putConfiguration(client, config).await().isSuccess());
        assertTrue(Wearable.ConnectionApi.enableConnection(client, "W1").await().isSuccess());
        ConnectionConfiguration[] configs = Wearable.ConnectionApi.getConfigurations(client).await().getConfigurations();
        assertEquals(1, configs.length);
        // The one saved configuration now reports enabled.
        assertTrue(configs[0].isEnabled());
        // W2 was never saved, so disabling it fails.
        assertFalse(Wearable.ConnectionApi.disableConnection(client, "W2").await().isSuccess());
        assertTrue(Wearable.ConnectionApi.deleteConfiguration(client, "W1").await().isSuccess());
        assertEquals(0, Wearable.ConnectionApi.getConfigurations(client).await().getConfigurations().length);
    }

    @Test
    public void callsBeforeConnectingWaitForTheConnection() {
        ApiClient late = new ApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        // Requested before connect; the pending call is answered once the client connects.
        org.norreria.wear.ows.common.PendingResult<NodeApi.LocalNodeResult> pending = Wearable.NodeApi.getLocalNode(late);
        late.connect();
        OwsHostRule.idle();
        // The timeout makes a call that is never answered fail the test instead of hanging.
        assertEquals(WearableServiceHost.LOCAL_NODE_ID, pending.await(5, TimeUnit.SECONDS).getNode().getId());
        // This second client is released here; the main one is released in disconnect.
        OwsHostRule.release(late);
    }

    /** The app's side of the watch's events. */
    public static class Listener extends WearableListenerService {
        /**
         * Static because Robolectric builds the listener instance, not the test; the test sets a
         * new latch before binding.
         */
        static CountDownLatch received;
        static DataMap data;
        static String messagePath;
        static Node peer;

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
            // Only the first event is read, since the test sends one data item.
            data = DataMapItem.fromDataItem(events.get(0).getDataItem()).getDataMap();
            received.countDown();
        }

        @Override
        public void onMessageReceived(WearMessageEvent messageEvent) {
            messagePath = messageEvent.getPath();
            received.countDown();
        }

        @Override
        public void onPeerDisconnected(Node node) {
            peer = node;
            received.countDown();
        }
    }

    @Test
    public void watchEventsReachTheListenerService() throws Exception {
        // Three counts: one each for the data item, the message and the disconnect.
        Listener.received = new CountDownLatch(3);
        OwsHostRule.bindListener(host, Listener.class);
        DataMap map = new DataMap();
        map.putInt("level", 80);
        // A data item from the watch with an empty asset map.
        host.putDataItemFromWatch("/battery/status", map.toByteArray(), Collections.<String, byte[]>emptyMap());
        host.sendMessageFromWatch("/settings/1", new byte[0]);
        // Disconnecting the watch raises onPeerDisconnected and empties the connected node list
        // checked below.
        host.setWatchConnected(false);
        assertTrue(Listener.received.await(5, TimeUnit.SECONDS));
        assertEquals(80, Listener.data.getInt("level"));
        assertEquals("/settings/1", Listener.messagePath);
        assertEquals(WearableServiceHost.WATCH_NODE_ID, Listener.peer.getId());
        assertTrue(Wearable.NodeApi.getConnectedNodes(client).await().getNodes().isEmpty());
    }
}
