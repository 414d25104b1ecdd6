/*
 * Exposes node queries and listener registration as operations queued on an ApiClient.
 * getConnectedNodes, getLocalNode and removeListener use anonymous ApiOperations whose callService
 * makes one ServiceClient call. addListener uses the named ListenerOperation, which drops its
 * listener reference once the listener is handed on or the call fails. Failed queries return the
 * status with null node data, and both listener calls return the bare Status.
 */
package org.norreria.wear.ows.internal;

import android.os.RemoteException;

import java.util.List;

import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.ApiCallbacks;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Result;
import org.norreria.wear.ows.common.Status;

public final class NodeApiImpl implements NodeApi {
    @Override
    public PendingResult<NodeApi.ConnectedNodesResult> getConnectedNodes(final ApiClient wearClient) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                serviceClient.getConnectedNodes(this);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public NodeApi.ConnectedNodesResult resultFromStatus(final Status status) {
                // On a failed result, getNodes returns null rather than an empty list.
                return new ConnectedNodesResult(status, null);
            }
        });
    }

    @Override
    public PendingResult<Status> addListener(final ApiClient wearClient, final NodeListener nodeListener) {
        // Queues a ListenerOperation so the listener reference can be cleared after use;
        // removeListener does not take that step.
        return wearClient.enqueue(new ListenerOperation(wearClient, nodeListener));
    }

    @Override
    public PendingResult<NodeApi.LocalNodeResult> getLocalNode(final ApiClient wearClient) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                serviceClient.getLocalNode(this);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public NodeApi.LocalNodeResult resultFromStatus(final Status status) {
                // A failed lookup gives a null node.
                return new LocalNodeResult(status, null);
            }
        });
    }

    @Override
    public PendingResult<Status> removeListener(final ApiClient wearClient, final NodeListener nodeListener) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                serviceClient.removeListener(this, nodeListener);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public Status resultFromStatus(final Status status) {
                // For removeListener, the failure status itself is the result.
                return status;
            }
        });
    }

    public static class ConnectedNodesResult implements org.norreria.wear.ows.NodeApi.ConnectedNodesResult {
        private final List<Node> nodes;
        private final Status status;

        /**
         * nodes is stored as given: ConnectedNodesCallback passes its own copy, and the failure
         * path passes null.
         */
        public ConnectedNodesResult(final Status status, final List<Node> nodes) {
            this.status = status;
            this.nodes = nodes;
        }

        @Override
        public List<Node> getNodes() {
            return this.nodes;
        }

        @Override
        public Status getStatus() {
            return this.status;
        }
    }

    public static class LocalNodeResult implements org.norreria.wear.ows.NodeApi.LocalNodeResult {
        private final Node node;
        private final Status status;

        public LocalNodeResult(final Status status, final Node node) {
            this.status = status;
            this.node = node;
        }

        @Override
        public Node getNode() {
            return this.node;
        }

        @Override
        public Status getStatus() {
            return this.status;
        }
    }

    private static final class ListenerOperation extends ApiOperation {
        /**
         * Not final, so that callService and resultFromStatus can clear it.
         */
        private NodeListener listener;

        public ListenerOperation(final ApiClient wearClient, final NodeListener listener) {
            super(wearClient);
            this.listener = listener;
        }

        protected void callService(final ServiceClient serviceClient) throws RemoteException {
            serviceClient.addListener(this, listener);
            // Cleared right after the call so that the queued operation no longer refers to the
            // listener; if callService ran again, it would pass null.
            this.listener = null;
        }

        @Override
        public Result createFailedResult(final Status status) {
            return resultFromStatus(status);
        }

        @Override
        protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
            // The callback must be a ServiceClient for this cast to succeed, as with the other
            // operations.
            this.callService((ServiceClient) callback);
        }

        public Status resultFromStatus(final Status status) {
            // Also cleared on failure, so the reference is dropped on either path.
            this.listener = null;
            return status;
        }
    }
}
