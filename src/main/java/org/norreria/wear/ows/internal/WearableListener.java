/*
 * Lets the wearable service push events to a listener in another process. Stub decodes each
 * incoming transaction code and calls one of the nine listener methods. Its nested Proxy writes
 * the same arguments in the same layout and sends them without waiting. Both sides share the
 * descriptor token and the codes, so codes and argument encoding must match on the two ends. A
 * single-object argument is preceded by a presence int, while the node list is written as a typed
 * list.
 */
package org.norreria.wear.ows.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import java.util.List;
import org.norreria.wear.ows.common.data.DataHolder;

/**
 * Binder interface through which the wearable service delivers events to a listener: a
 * registered {@link ListenerStub} or an app's WearableListenerService. All calls are one-way.
 */
public interface WearableListener extends IInterface {

    /**
     * The list carries its own length prefix instead of a presence int. A null list is written as
     * length -1 and read back as null.
     */
    void onConnectedNodes(List<NodeParcelable> nodes) throws RemoteException;

    void onDataChanged(DataHolder dataHolder) throws RemoteException;

    void onAmsEntityUpdate(AmsEntityUpdateParcelable update) throws RemoteException;

    void onAncsNotification(AncsNotificationParcelable notification) throws RemoteException;

    void onCapabilityChanged(CapabilityInfoParcelable capabilityInfo) throws RemoteException;

    void onChannelEvent(ChannelEventParcelable channelEvent) throws RemoteException;

    void onMessageReceived(MessageEventParcelable messageEvent) throws RemoteException;

    void onPeerConnected(NodeParcelable node) throws RemoteException;

    void onPeerDisconnected(NodeParcelable node) throws RemoteException;

    abstract class Stub extends Binder implements WearableListener {
        private static final String DESCRIPTOR = "org.norreria.wear.ows.internal.IWearableListener";
        /**
         * The nine codes form one contiguous block from FIRST_CALL_TRANSACTION. The range check
         * and the default branch in onTransact both rely on that, so a code outside the block
         * never reaches a listener method.
         */
        static final int TRANSACT_ON_DATA_CHANGED = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACT_ON_MESSAGE_RECEIVED = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACT_ON_PEER_CONNECTED = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACT_ON_PEER_DISCONNECTED = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACT_ON_CONNECTED_NODES = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACT_ON_AMS_ENTITY_UPDATE = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACT_ON_ANCS_NOTIFICATION = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACT_ON_CAPABILITY_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACT_ON_CHANNEL_EVENT = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WearableListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The constructor registers each Stub under the descriptor, so a Stub in this process
            // is returned directly and its calls skip parceling. Any other binder is wrapped in a
            // Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof WearableListener) {
                return (WearableListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the presence int the Proxy wrote. Zero yields null and consumes nothing more. Any
         * other value unparcels one object with the given creator.
         */
        private static <T> T read(Parcel data, Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // A code outside the block, such as FIRST_CALL_TRANSACTION + 9, skips the token check.
            // It goes to Binder's own handling, which covers framework codes and otherwise returns
            // false.
            if (code < TRANSACT_ON_DATA_CHANGED || code > TRANSACT_ON_CHANNEL_EVENT) {
                return super.onTransact(code, data, reply, flags);
            }
            // A caller that wrote a different descriptor is rejected here, before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACT_ON_DATA_CHANGED:
                    onDataChanged(read(data, DataHolder.CREATOR));
                    break;
                case TRANSACT_ON_MESSAGE_RECEIVED:
                    onMessageReceived(read(data, MessageEventParcelable.CREATOR));
                    break;
                case TRANSACT_ON_PEER_CONNECTED:
                    onPeerConnected(read(data, NodeParcelable.CREATOR));
                    break;
                case TRANSACT_ON_PEER_DISCONNECTED:
                    onPeerDisconnected(read(data, NodeParcelable.CREATOR));
                    break;
                case TRANSACT_ON_CONNECTED_NODES:
                    onConnectedNodes(data.createTypedArrayList(NodeParcelable.CREATOR));
                    break;
                case TRANSACT_ON_AMS_ENTITY_UPDATE:
                    onAmsEntityUpdate(read(data, AmsEntityUpdateParcelable.CREATOR));
                    break;
                case TRANSACT_ON_ANCS_NOTIFICATION:
                    onAncsNotification(read(data, AncsNotificationParcelable.CREATOR));
                    break;
                case TRANSACT_ON_CAPABILITY_CHANGED:
                    onCapabilityChanged(read(data, CapabilityInfoParcelable.CREATOR));
                    break;
                // After the range check, only FIRST_CALL_TRANSACTION + 8 can reach this branch, so
                // it serves channel events without naming the code.
                default:
                    onChannelEvent(read(data, ChannelEventParcelable.CREATOR));
                    break;
            }
            // Nothing is written to reply, matching the Proxy, which passes no reply parcel.
            return true;
        }

        private static class Proxy implements WearableListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy on hands over the listener's
                // own binder rather than a wrapper.
                return remote;
            }

            /**
             * Writes the token, then either the node list or the presence int followed by the
             * object, in the order onTransact reads them. value is ignored for connected-node
             * calls, and nodes is ignored for all others.
             */
            private void send(int code, Parcelable value, List<NodeParcelable> nodes) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACT_ON_CONNECTED_NODES) {
                        data.writeTypedList(nodes);
                    } else if (value != null) {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply lets transact return without waiting for the
                    // listener. Exceptions thrown inside the listener's methods therefore never
                    // come back here.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when writeToParcel or
                    // transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onConnectedNodes(List<NodeParcelable> nodes) throws RemoteException {
                send(TRANSACT_ON_CONNECTED_NODES, null, nodes);
            }

            @Override
            public void onDataChanged(DataHolder dataHolder) throws RemoteException {
                send(TRANSACT_ON_DATA_CHANGED, dataHolder, null);
            }

            @Override
            public void onAmsEntityUpdate(AmsEntityUpdateParcelable update) throws RemoteException {
                send(TRANSACT_ON_AMS_ENTITY_UPDATE, update, null);
            }

            @Override
            public void onAncsNotification(AncsNotificationParcelable notification) throws RemoteException {
                send(TRANSACT_ON_ANCS_NOTIFICATION, notification, null);
            }

            @Override
            public void onCapabilityChanged(CapabilityInfoParcelable capabilityInfo) throws RemoteException {
                send(TRANSACT_ON_CAPABILITY_CHANGED, capabilityInfo, null);
            }

            @Override
            public void onChannelEvent(ChannelEventParcelable channelEvent) throws RemoteException {
                send(TRANSACT_ON_CHANNEL_EVENT, channelEvent, null);
            }

            @Override
            public void onMessageReceived(MessageEventParcelable messageEvent) throws RemoteException {
                send(TRANSACT_ON_MESSAGE_RECEIVED, messageEvent, null);
            }

            @Override
            public void onPeerConnected(NodeParcelable node) throws RemoteException {
                send(TRANSACT_ON_PEER_CONNECTED, node, null);
            }

            @Override
            public void onPeerDisconnected(NodeParcelable node) throws RemoteException {
                send(TRANSACT_ON_PEER_DISCONNECTED, node, null);
            }
        }
    }
}
