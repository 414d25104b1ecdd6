/*
 * Receives listener events from the remote side and forwards each one to the matching local
 * listener, if that slot is set. Each factory fills one listener slot and leaves the rest null, so
 * an instance relays a single kind of event and drops the others without error. Data and message
 * instances also keep the IntentFilters passed in. clearListeners empties every slot, after which
 * incoming events are ignored, although data holders are still closed.
 */
package org.norreria.wear.ows.internal;

import android.content.IntentFilter;
import android.os.RemoteException;

import java.util.List;

import org.norreria.wear.ows.CapabilityApi.CapabilityListener;
import org.norreria.wear.ows.ChannelApi.ChannelListener;
import org.norreria.wear.ows.DataApi;
import org.norreria.wear.ows.DataEventBuffer;
import org.norreria.wear.ows.MessageApi;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.common.data.DataHolder;
import org.norreria.wear.ows.extension.AncsApi.AncsListener;

public final class ListenerStub<T> extends WearableListener.Stub {
    private NodeApi.NodeListener nodeListener;
    private DataApi.DataListener dataListener;
    /**
     * Despite its name, this field holds the MessageListener, while messageListener below holds
     * the AncsListener.
     */
    private MessageApi.MessageListener messageFilter;
    /**
     * Holds the ConnectedNodesListener. The listener fields are not final so that clearListeners
     * can null them.
     */
    private NodeApi.ConnectedNodesListener nodeFilter;
    private ChannelListener channelListener;
    private CapabilityListener capabilityListener;
    private AncsListener messageListener;
    /**
     * All four factories pass null for token and tag.
     */
    private final String token;
    private final String tag;
    private final IntentFilter[] intentFilters;


    /**
     * The parameter order differs from the field order: the first argument is the AncsListener and
     * the fifth is the ConnectedNodesListener.
     */
    private ListenerStub(final AncsListener listener, final DataApi.DataListener dataListener, final MessageApi.MessageListener messageListener,
                         final NodeApi.NodeListener nodeListener, final NodeApi.ConnectedNodesListener nodeListener2, final ChannelListener channelListener,
                         final CapabilityListener capabilityListener, final IntentFilter[] intentFilters, final String tag, final String token) {
        this.messageListener = listener;
        this.dataListener = dataListener;
        this.messageFilter = messageListener;
        this.nodeListener = nodeListener;
        this.nodeFilter = nodeListener2;
        this.channelListener = channelListener;
        this.capabilityListener = capabilityListener;
        this.intentFilters = intentFilters;
        this.tag = tag;
        this.token = token;
    }

    public static ListenerStub<DataApi.DataListener> forDataListener(final DataApi.DataListener listener, final IntentFilter[] array) {
        // The type argument is only a label; the listener goes into the dataListener slot, and the
        // other slots stay null.
        return new ListenerStub<>(null, listener, null, null, null, null, null, array, null, null);
    }

    public static ListenerStub<MessageApi.MessageListener> forMessageListener(final MessageApi.MessageListener messageListener, final IntentFilter[] array) {
        return new ListenerStub<>(null, null, messageListener, null, null, null, null, array, null, null);
    }

    public static ListenerStub<NodeApi.ConnectedNodesListener> forConnectedNodesListener(final NodeApi.ConnectedNodesListener connectedNodesListener) {
        return new ListenerStub<>(null, null, null, null, connectedNodesListener, null, null, null, null, null);
    }

    public static ListenerStub<NodeApi.NodeListener> forNodeListener(final NodeApi.NodeListener nodeListener) {
        return new ListenerStub<>(null, null, null, nodeListener, null, null, null, null, null, null);
    }

    @Override
    public void onConnectedNodes(final List<NodeParcelable> list) {
        if (this.nodeFilter != null) {
            this.nodeFilter.onConnectedNodes(list);
        }
    }

    @Override
    public void onDataChanged(final DataHolder dataHolder) {
        if (this.dataListener != null) {
            // try/finally closes the holder even if the listener throws. The listener therefore
            // cannot use the DataEventBuffer after it returns, because the holder behind it is
            // closed by then.
            try {
                this.dataListener.onDataChanged(new DataEventBuffer(dataHolder));
            } finally {
                dataHolder.close();
            }
        } else {
            // With no data listener the holder is still closed, so it is released whichever branch
            // runs.
            dataHolder.close();
        }
    }

    /**
     * These updates are accepted and dropped; no listener slot receives them.
     */
    @Override
    public void onAmsEntityUpdate(AmsEntityUpdateParcelable parcelable) throws RemoteException {
    }

    @Override
    public void onAncsNotification(AncsNotificationParcelable notification) {
        if (messageListener != null) {
            messageListener.onAncsNotification(notification);
        }
    }

    @Override
    public void onCapabilityChanged(CapabilityInfoParcelable info) {
        if (this.capabilityListener != null) {
            this.capabilityListener.onCapabilityChanged(info);
        }
    }

    @Override
    public void onChannelEvent(ChannelEventParcelable eventParcelable) {
        if (this.channelListener != null) {
            // The parcelable dispatches itself and chooses which ChannelListener method to call.
            eventParcelable.dispatch(this.channelListener);
        }
    }

    /*
    收到消息时回调此处
     */
    @Override
    public void onMessageReceived(final MessageEventParcelable event) {
        if (this.messageFilter != null) {
            this.messageFilter.onMessageReceived(event);
        }
    }

    /*
    当新设备联网连接之后， 回调此处
     */
    @Override
    public void onPeerConnected(final NodeParcelable node) {
        if (nodeListener != null) {
            nodeListener.onPeerConnected(node);
        }
    }

    /**
     * Returns the stored array itself, not a copy; it is null for node and connected-node
     * instances.
     */
    public IntentFilter[] getIntentFilters() {
        return this.intentFilters;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void onPeerDisconnected(NodeParcelable node) {
        if (this.nodeListener != null) {
            this.nodeListener.onPeerDisconnected(node);
        }
    }

    public String getToken() {
        return this.token;
    }

    /**
     * intentFilters, tag and token are final, so they stay as they are.
     */
    public void clearListeners() {
        this.dataListener = null;
        this.messageFilter = null;
        this.nodeListener = null;
        this.messageListener = null;
        this.channelListener = null;
        this.capabilityListener = null;
        this.nodeFilter = null;
    }
}
