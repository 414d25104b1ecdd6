package org.norreria.wear.ows;

import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Result;

/**
 * Sends messages to nodes.
 */
public interface MessageApi {

    /**
     * Sends a message to a node; the result carries the request id the service gave it.
     */
    PendingResult<SendMessageResult> sendMessage(ApiClient client, String nodeId, String path, byte[] data);

    interface SendMessageResult extends Result {
        int getRequestId();
    }

    interface MessageListener {
        void onMessageReceived(WearMessageEvent messageEvent);
    }
}
