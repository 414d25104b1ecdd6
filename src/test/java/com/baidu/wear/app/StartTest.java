/*
 * Checks that the application instance and channel are set, then sends one request from the watch
 * on each of seven paths and waits until the phone has sent one reply per path, each with status
 * 0. Request ids are the path index plus one, which lets each reply name its path in the failure
 * message.
 */
package com.baidu.wear.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.baidu.wear.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.internal.WearableServiceHost;

public class StartTest extends AppTest {

    /** The envelope MessageManager wraps a watch request (type 1) in. */
    private static byte[] request(int id, byte[] data) {
        DataMap map = new DataMap();
        map.putInt("id", id);
        map.putByte("type", (byte) 1);
        map.putByteArray("data", data);
        map.putInt("status", 0);
        return map.toByteArray();
    }

    /** The phone's replies (type 2) to the watch's requests. */
    private List<DataMap> replies() {
        // Every message the host has sent is decoded and only type-2 maps are kept, so other
        // traffic does not count toward the wait.
        List<DataMap> replies = new ArrayList<DataMap>();
        for (WearableServiceHost.SentMessage sent : host.getSentMessages()) {
            DataMap reply = DataMap.fromByteArray(sent.data);
            if (reply.getByte("type") == 2) replies.add(reply);
        }
        return replies;
    }

    @Test
    public void applicationWiresEveryWatchPath() throws Exception {
        assertSame(app, WearApplication.getInstance());
        assertEquals("1000a", WearApplication.getChannel());
        String[] paths = {"/phone_action/x", "/http_service/x", "/HTTP_KEY_CONTENT_TYPE/x", "/secureadb/x",
                "/incomingcall/x", "/settings/x", "/baiduwalletclient/x"};
        DataMap data = new DataMap();
        // Each path gets the same payload: a map holding a VIEW intent as a URI string.
        data.putString("key_intent", new Intent(Intent.ACTION_VIEW).toUri(0));
        for (int i = 0; i < paths.length; i++) {
            host.sendMessageFromWatch(paths[i], request(i + 1, data.toByteArray()));
        }
        await("the replies", () -> replies().size() == paths.length);
        // A reply with id 3 maps back to paths[2], /HTTP_KEY_CONTENT_TYPE/x, which becomes the
        // message if its status is not 0.
        for (DataMap reply : replies())
            assertEquals(paths[reply.getInt("id") - 1], 0, reply.getInt("status"));
    }
}
