/*
 * MessageManager backed by the Wearable MessageApi. Replies go back to the node that sent the
 * request, and RPC calls go out to any node and path given.
 */
package com.baidu.wear.common.mobileclient;

import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.MessageApi;
import org.norreria.wear.ows.WearMessageEvent;
import org.norreria.wear.ows.Wearable;
import org.norreria.wear.ows.common.PendingResult;

public class MessageClient extends MessageManager {

    private final WearableConnection client;

    /** package */
    MessageClient( WearableConnection client ){
        this.client = client;
    }

    @Override
    protected MessageApi.SendMessageResult createReply(DataMap requestMessage, WearMessageEvent event ) {
        MessageApi.SendMessageResult result;
        ApiClient client = this.client.getClient();
        // The reply goes to the event's source node on the same path it came in on, with the
        // DataMap serialized to bytes.
        PendingResult<MessageApi.SendMessageResult> pendingResult = Wearable.MessageApi.sendMessage( client,
                event.getSourceNodeId(),
                event.getPath(),
                requestMessage.toByteArray() );
        // await() with no timeout blocks until the send completes, so the calling thread stays
        // held for as long as that takes.
        result = pendingResult.await();
        return result;
    }

    @Override
    public PendingResult<MessageApi.SendMessageResult> sendRpcCall( String nodeId, String uri, byte [] request ) {
        ApiClient client = this.client.getClient();
        // Returns at once with the pending result; the caller decides whether to wait.
        return Wearable.MessageApi.sendMessage(client, nodeId, uri, request);
    }
}
