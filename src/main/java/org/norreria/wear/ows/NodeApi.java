/*
 * Declares the node calls made through an ApiClient: listing connected nodes, getting the local
 * node, and adding or removing a NodeListener. Each call returns a PendingResult whose result
 * carries the nodes or a Status. NodeListener receives peer connect and disconnect events, and
 * ConnectedNodesListener receives a list of nodes.
 */
package org.norreria.wear.ows;

import java.util.List;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Result;
import org.norreria.wear.ows.common.Status;

/**
 * The nodes of the wearable network and their connection events.
 */
public interface NodeApi {

    PendingResult<ConnectedNodesResult> getConnectedNodes(ApiClient client);

    PendingResult<LocalNodeResult> getLocalNode(ApiClient client);

    PendingResult<Status> addListener(ApiClient client, NodeListener listener);

    PendingResult<Status> removeListener(ApiClient client, NodeListener listener);

    interface ConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    interface LocalNodeResult extends Result {
        Node getNode();
    }

    interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    interface ConnectedNodesListener {
        void onConnectedNodes(List<? extends Node> nodes);
    }
}
