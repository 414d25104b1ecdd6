/*
 * Tracks peer connection listeners and the most recently connected node, and offers blocking
 * queries for the local and connected nodes. Subclasses call notifyNodeConnected and
 * notifyNodeDisconnected. These update localNode and copy the listener list under lock, then call
 * the listeners outside the lock. Because of that, a listener may add or remove listeners during a
 * callback. The queries wait up to 30 seconds on subclass-supplied calls and throw through
 * checkResultOrThrow on failure.
 */
package com.baidu.wear.common.mobileclient;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.common.PendingResult;

public abstract class NodeManager {

    private final List<NodeApi.NodeListener> listeners = new ArrayList<>();
    /**
     * Set by notifyNodeConnected and cleared by notifyNodeDisconnected; read by getNodeId, not by
     * getLocalNode.
     */
    private Node localNode;
    private final byte[] lock = new byte[0];

    protected final void notifyNodeConnected(Node node) {
        List<NodeApi.NodeListener> listenersCopy = null;
        synchronized (lock) {
            listenersCopy = new ArrayList<>(listeners);
            // The last connect wins: a second connect replaces the node, and any disconnect clears
            // it regardless of which node is passed.
            localNode = node;
        }
        if (listenersCopy != null) {
            for (NodeApi.NodeListener listener : listenersCopy) {
                listener.onPeerConnected(node);
            }
        }
    }

    protected final void notifyNodeDisconnected(Node node) {
        List<NodeApi.NodeListener> listenersCopy = null;
        synchronized (lock) {
            listenersCopy = new ArrayList<>(listeners);
            localNode = null;
        }
        if (listenersCopy != null) {
            for (NodeApi.NodeListener listener : listenersCopy) {
                listener.onPeerDisconnected(node);
            }
        }
    }

    /**
     * Queries the subclass call directly instead of returning the cached localNode.
     */
    public final Node getLocalNode() throws RemoteException, WearableException {
        NodeApi.LocalNodeResult result = getLocalNodeCall().await(30, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(result, "getLocalNode");
        return result.getNode();
    }

    public final List<Node> getConnectedNodes() throws RemoteException, WearableException {
        NodeApi.ConnectedNodesResult nodes = getConnectedNodesCall().await(30, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(nodes, "getConnectedNodes");
        return nodes.getNodes();
    }

    abstract PendingResult<NodeApi.ConnectedNodesResult> getConnectedNodesCall();

    abstract PendingResult<NodeApi.LocalNodeResult> getLocalNodeCall();

    /**
     * There is no duplicate check, so a listener added twice is notified twice; remove takes out
     * one occurrence.
     */
    public void addListener(NodeApi.NodeListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public void removeListener(NodeApi.NodeListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns null before any connect and after a disconnect.
     */
    public String getNodeId() {
        synchronized (lock) {
            return localNode != null ? localNode.getId() : null;
        }
    }

}
