/*
 * Sends one message to a node by queuing an ApiOperation on the ApiClient; the node id, path and
 * payload reach ServiceClient.sendMessage unchanged. The nested SendMessageResult is what both the
 * failure path and SendMessageCallback return to the caller.
 */
package org.norreria.wear.ows.internal;

import android.os.RemoteException;

import org.norreria.wear.ows.MessageApi;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.ApiCallbacks;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Result;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.entity.OwsLogger;

public final class MessageApiImpl implements MessageApi {
    @Override
    public PendingResult<MessageApi.SendMessageResult> sendMessage(final ApiClient wearClient, final String nodeId, final String path, final byte[] data) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                OwsLogger.verbose("MessageApiImpl", "rpcCall()");
                serviceClient.sendMessage(this, nodeId, path, data);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return this.resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                this.callService((ServiceClient) callback);
            }

            public MessageApi.SendMessageResult resultFromStatus(final Status status) {
                OwsLogger.verbose("MessageApiImpl", "generateFailureResult() ");
                // A failed send reports request id -1, so getRequestId returns -1 whenever the
                // status came from this path.
                return new SendMessageResult(status, -1);
            }
        });
    }

    /**
     * getRequestId returns the int given to the constructor: -1 on failure, and response.flags
     * when SendMessageCallback builds the result.
     */
    public static class SendMessageResult implements org.norreria.wear.ows.MessageApi.SendMessageResult {
        private final Status status;
        private final int requestId;

        public SendMessageResult(final Status status, final int requestId) {
            this.status = status;
            this.requestId = requestId;
        }

        @Override
        public int getRequestId() {
            return this.requestId;
        }

        @Override
        public Status getStatus() {
            return this.status;
        }
    }
}
