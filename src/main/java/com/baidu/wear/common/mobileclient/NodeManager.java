package com.baidu.wear.common.mobileclient;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tracks node listeners and the most recently connected node.
 */
public abstract class NodeManager {

    private final List<org.norreria.wear.ows.l.d> listeners = new ArrayList<>();
    private org.norreria.wear.ows.k localNode;
    private final byte[] lock = new byte[0];

    /**
     * Listeners are copied under lock and called outside it. They may add or remove listeners
     * during notification.
     */
    protected final void notifyNodeConnected(org.norreria.wear.ows.k node) {
        List<org.norreria.wear.ows.l.d> listenersCopy = null;
        synchronized (lock) {
            listenersCopy = new ArrayList<>(listeners);
            localNode = node;
        }
        if (listenersCopy != null) {
            for (org.norreria.wear.ows.l.d listener : listenersCopy) {
                listener.a(node);
            }
        }
    }

    protected final void notifyNodeDisconnected(org.norreria.wear.ows.k node) {
        List<org.norreria.wear.ows.l.d> listenersCopy = null;
        synchronized (lock) {
            listenersCopy = new ArrayList<>(listeners);
            // Cleared whichever node disconnected.
            localNode = null;
        }
        if (listenersCopy != null) {
            for (org.norreria.wear.ows.l.d listener : listenersCopy) {
                listener.b(node);
            }
        }
    }

    public final org.norreria.wear.ows.k getLocalNode() throws RemoteException, WearableException {
        org.norreria.wear.ows.l.c result = getLocalNodeCall().a(30, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(result, "getLocalNode");
        return result.a();
    }

    public final List<org.norreria.wear.ows.k> getConnectedNodes() throws RemoteException, WearableException {
        org.norreria.wear.ows.l.b nodes = getConnectedNodesCall().a(30, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(nodes, "getConnectedNodes");
        return nodes.a();
    }

    abstract org.norreria.wear.ows.common.c<org.norreria.wear.ows.l.b> getConnectedNodesCall();

    abstract org.norreria.wear.ows.common.c<org.norreria.wear.ows.l.c> getLocalNodeCall();

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice. removeListener
     * drops one occurrence.
     */
    public void addListener(org.norreria.wear.ows.l.d listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public void removeListener(org.norreria.wear.ows.l.d listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns null until a node has connected, and again after any disconnect.
     */
    public String getNodeId() {
        synchronized (lock) {
            return localNode != null ? localNode.a() : null;
        }
    }

}
