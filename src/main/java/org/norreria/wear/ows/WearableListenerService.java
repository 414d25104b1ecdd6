package org.norreria.wear.ows;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.norreria.wear.ows.common.data.DataHolder;
import org.norreria.wear.ows.extension.AncsApi.AncsListener;
import org.norreria.wear.ows.internal.AmsEntityUpdateParcelable;
import org.norreria.wear.ows.internal.AncsNotificationParcelable;
import org.norreria.wear.ows.internal.CapabilityInfoParcelable;
import org.norreria.wear.ows.internal.ChannelEventParcelable;
import org.norreria.wear.ows.internal.MessageEventParcelable;
import org.norreria.wear.ows.internal.NodeParcelable;
import org.norreria.wear.ows.internal.WearableListener;

/**
 * Base class for a service that receives data, message, node, capability and
 * channel events from Open Wear Service.
 * <p>
 * You should declare this service in your {@code AndroidManifest.xml} and include an intent filter to
 * listen for {@link #BIND_LISTENER_INTENT_ACTION}. For example:
 * <pre>
 *     &lt;service android:name=&quot;.WearableListenerService&quot; android:exported=&quot;true&quot;&gt;
 *         &lt;intent-filter&gt;
 *             &lt;action android:name=&quot;org.norreria.wear.ows.BIND_LISTENER&quot;/&gt;
 *         &lt;/intent-filter&gt;
 *     &lt;/service&gt;
 * </pre>
 * <p/>
 * Only calls coming from Open Wear Service are accepted. Events are delivered on a
 * background handler thread.
 */
public abstract class WearableListenerService extends Service
    implements DataApi.DataListener, MessageApi.MessageListener,
    NodeApi.ConnectedNodesListener, NodeApi.NodeListener, ChannelApi.ChannelListener,
    CapabilityApi.CapabilityListener {

    /**
     * Receive notification of the connected nodes.
     *
     * @param nodes the connected nodes.
     */
    @Override
    public void onConnectedNodes(List<? extends Node> nodes) { }

    /**
     * Event to indicate that a Channel has been opened. The default implementation does nothing.
     *
     * @param channel the connection channel.
     */
    @Override
    public void onChannelOpened(Channel channel) {}

    /**
     * Event to indicate that a Channel is closed.
     *
     * @param channel     the connection channel.
     * @param closeReason the reason the channel was closed.
     * @param appSpecificErrorCode application specific error code.
     */
    @Override
    public void onChannelClosed(Channel channel, int closeReason,
                            int appSpecificErrorCode) {
    }

    /**
     * Callback invoked when data items have changed.
     * The buffer is released after this method returns.
     *
     * @param dataEvents the list of events that caused this callback to be invoked.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) { }

    /**
     * Called when a {@link WearMessageEvent} is received.  The
     * default implementation does nothing.
     */
    @Override
    public void onMessageReceived(WearMessageEvent messageEvent) { }

    /**
     * Called when a peer has connected.
     *
     * @param node the peer connected.
     */
    @Override
    public void onPeerConnected(Node node) {}

    /**
     * Event to indicate that the capability of a node has changed
     *
     * @param info the new capability
     */
    @Override
    public void onCapabilityChanged(CapabilityInfo info) {}

    /**
     * Event to indicate that a Channel's input stream is closed.
     *
     * @param channel     the channel.
     * @param closeReason the reason the input was closed.
     * @param appSpecificErrorCode application specific error code.
     */
    @Override
    public void onInputClosed(Channel channel, int closeReason,
                              int appSpecificErrorCode) {
    }

    /**
     * Called when a peer has disconnected.
     *
     * @param node the peer disconnected.
     */
    @Override
    public void onPeerDisconnected(Node node) {
    }

    /**
     * Event to indicate that a Channel's output stream is closed.
     *
     * @param channel     the channel.
     * @param closeReason the reason the output was closed.
     * @param appSpecificErrorCode custom application error code.
     */
    @Override
    public void onOutputClosed(Channel channel, int closeReason,
                               int appSpecificErrorCode) {
    }

    /**
     * Binder entry point. Every method checks the caller on the binder thread, then posts the work
     * to the handler thread, so the public callbacks never run on a binder thread.
     */
    private class ListenerStub extends WearableListener.Stub {

        /**
         * Starts false, so ANCS notifications are dropped before any caller check. Set it to true
         * only if the subclass implements AncsListener, because the handler below casts the
         * service to that type.
         */
        boolean ancsEnabled = false;

        /**
         * Receive the list of connected nodes.
         */
        @Override
        public void onConnectedNodes(final List<NodeParcelable> nodes) throws RemoteException {
            // Must run here, not in the posted Runnable. Binder.getCallingUid only reports the
            // remote caller on the binder thread; on the handler thread it reports this process.
            verifyCaller();
            // The destroyed check and the post share the lock with onDestroy, so nothing is posted
            // after destroyed is set and the looper is quit.
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted work runs in posting order, one event at a time, on the
                        // single handler thread.
                        WearableListenerService.this.onConnectedNodes(nodes);
                    }
                });
            }
        }

        @Override
        public void onDataChanged(final DataHolder dataHolder) throws RemoteException {
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    // No buffer will be created to release this holder, so it is closed here
                    // instead.
                    dataHolder.close();
                    return;
                }
                pendingHolders.add(dataHolder);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // Absent if onDestroy has already closed it.
                            if (!pendingHolders.remove(dataHolder)) {
                                return;
                            }
                        }
                        DataEventBuffer buffer = new DataEventBuffer(dataHolder);
                        try {
                            WearableListenerService.this.onDataChanged(buffer);
                        } finally {
                            // Released in finally, so the holder is freed even when the subclass
                            // callback throws. Subclasses must not keep the buffer or its events
                            // after onDataChanged returns.
                            buffer.release();
                        }
                    }
                });
            }
        }

        @Override
        public void onAmsEntityUpdate(
                AmsEntityUpdateParcelable amsEntityUpdateParcelable) throws RemoteException {
        }

        @Override
        public void onAncsNotification(final AncsNotificationParcelable ancsNotificationParcelable)
                throws RemoteException {
            if (!ancsEnabled) {
                return;
            }
            verifyCaller();
            // Throws ClassCastException if ancsEnabled was set on a service that does not
            // implement AncsListener.
            final AncsListener listener = (AncsListener) WearableListenerService.this;
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAncsNotification(ancsNotificationParcelable);
                }
            });
        }

        @Override
        public void onCapabilityChanged(final CapabilityInfoParcelable capabilityInfo)
                throws RemoteException {
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableListenerService.this.onCapabilityChanged(capabilityInfo);
                    }
                });
            }
        }

        @Override
        public void onChannelEvent(final ChannelEventParcelable channelEvent) throws RemoteException {
            org.norreria.wear.ows.entity.OwsLogger.verbose(TAG, "onChannelEvent: " + channelEvent);
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The event is given this service as its listener and decides which
                        // channel callback runs.
                        channelEvent.dispatch(WearableListenerService.this);
                    }
                });
            }
        }

        @Override
        public void onMessageReceived(final MessageEventParcelable messageEvent) throws RemoteException {
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableListenerService.this.onMessageReceived(messageEvent);
                    }
                });
            }
        }

        @Override
        public void onPeerConnected(final NodeParcelable node) throws RemoteException {
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableListenerService.this.onPeerConnected(node);
                    }
                });
            }
        }

        @Override
        public void onPeerDisconnected(final NodeParcelable node) throws RemoteException {
            verifyCaller();
            synchronized (lock) {
                if (destroyed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableListenerService.this.onPeerDisconnected(node);
                    }
                });
            }
        }
    }

    private static final String TAG = "WearableListenerService";

    private static final String OWS_SERVICE_PACKAGE_NAME = "org.norreria.wear.ows";

    /**
     * The {@link Intent} action that must be declared as handled by a
     * service in its manifest for the system to recognize it as a listening service.
     */
    public static final String BIND_LISTENER_INTENT_ACTION = "org.norreria.wear.ows.BIND_LISTENER";

    /**
     * Volatile so a uid cached by one binder thread is seen by the others without locking.
     */
    private volatile int verifiedUid;
    private final Object lock = new Object();
    /**
     * Data holders posted to the handler whose callbacks have not started yet. Guarded by lock.
     */
    private final List<DataHolder> pendingHolders = new ArrayList<DataHolder>();
    /**
     * Only read or written under lock in the stub and onDestroy. onCreate clears it once the
     * handler exists.
     */
    private boolean destroyed = true;

    private IBinder binder;
    private Handler handler;

    // The uid is cached once the caller has been verified as Open Wear Service.
    private void verifyCaller() throws SecurityException {
        // Only meaningful on a binder thread during an incoming transaction.
        int callingUid = Binder.getCallingUid();
        // Fast path: after the first verified call, the same uid skips both package lookups.
        if (callingUid == verifiedUid) {
            return;
        }

        // The SecurityException is thrown before anything is posted, so a rejected call never
        // reaches a callback.
        if (!isPackageForUid(OWS_SERVICE_PACKAGE_NAME, callingUid)) {
            throw new SecurityException("Caller is not Open Wear Service");
        }

        // Both checks must pass before the uid is cached; a failure leaves verifiedUid unchanged.
        if (!isOwaPackage(OWS_SERVICE_PACKAGE_NAME)) {
            throw new SecurityException("Caller is not Open Wear Service");
        }
        verifiedUid = callingUid;
    }

    private boolean isOwaPackage(String service) {
        return org.norreria.wear.ows.entity.PackageChecker.isTrusted(getPackageManager(), service);
    }

    private boolean isPackageForUid(String pkg, int uid) {
        boolean found = false;

        // A uid can be shared by several packages, so any one match is enough.
        for (String owner : getPackageManager().getPackagesForUid(uid)) {
            if (owner.equals(pkg)) {
                found = true;
                break;
            }
        }
        return found;
    }


    /**
     * Returns the {@link android.os.IBinder} for Open Wear Service to
     * connect to, or {@code null} for any other action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binds for any other action get no binder.
        if (BIND_LISTENER_INTENT_ACTION.equals(intent.getAction())) {
            return binder;
        }
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        binder = new ListenerStub();

        // Callbacks run on this thread, not the main thread, so long work in a callback delays
        // later events but not the UI.
        HandlerThread handlerThread = new HandlerThread("WearableListenerService");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Cleared last, after the handler exists, so a stub call never posts to a null handler.
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            // Set before quitting so that any stub call waiting on the lock sees it and returns
            // without posting.
            destroyed = true;
            // quit() drops queued callbacks that have not started yet; only the one already
            // running finishes.
            handler.getLooper().quit();
            // Holders of the dropped callbacks are closed here.
            for (DataHolder holder : pendingHolders) {
                holder.close();
            }
            pendingHolders.clear();
        }
        super.onDestroy();
    }
}
