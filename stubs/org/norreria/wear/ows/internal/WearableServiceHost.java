/*
 * Answers the wearable client library from inside the app's process. getBinder hands out a broker
 * whose requestService replies with the service stub. The service keeps data items keyed by their
 * uri string, asset bytes keyed by SHA-1 hex digest, messages sent to the watch and connection
 * configurations, all under this object's lock. The watch-side methods store or remove items, or
 * change the watch's presence, and then push data, message and peer events to each listener
 * registered through addListener and to the app's listener service once bindAppListener has
 * connected.
 */
package org.norreria.wear.ows.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.PutDataRequest;
import org.norreria.wear.ows.WearableListenerService;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.DataBuilder;
import org.norreria.wear.ows.common.data.DataHolder;

/**
 * STAND-IN for the wearable service host app (package org.norreria.wear.ows), which is a separate
 * program and is not part of this project. It runs in the app's process and answers the app's
 * client library over the same binder interfaces: data items and assets in memory, one local node
 * (the phone) and one connected watch node, messages to the watch recorded with a request id, and
 * the list of connection configurations. For the watch's side it can put a data item, send a
 * message or report the watch (dis)connected, which reach the app's listener service the way the
 * host delivers them: bound with action {@link WearableListenerService#BIND_LISTENER_INTENT_ACTION}.
 * As in the data layer, the app's own data-item changes reach its listeners too.
 * Nothing here talks to a real watch.
 */
public class WearableServiceHost {
    public static final String PACKAGE_NAME = "org.norreria.wear.ows";
    public static final String ACTION_BIND_SERVICE = ServiceClient.ACTION_BIND_SERVICE;
    public static final String LOCAL_NODE_ID = "phone";
    /**
     * The local node and the watch are these two fixed ids; no other node ever appears, and
     * getConnectedNodes lists only the watch, and only while watchConnected is true.
     */
    public static final String WATCH_NODE_ID = "8530e785-1fd6-4fb3-9d65-e4f25052cd95";

    private static final String[] COLUMNS = {"path", "data", "event_type", "asset_id", "asset_key"};
    private static final int EVENT_CHANGED = 1;
    private static final int EVENT_DELETED = 2;

    /** A data item as the host keeps it: its uri, bytes and asset digests by key. */
    private static final class StoredItem {
        final Uri uri;
        final byte[] data;
        final Map<String, String> assets;

        StoredItem(Uri uri, byte[] data, Map<String, String> assets) {
            this.uri = uri;
            this.data = data;
            this.assets = assets;
        }
    }

    /** A message the app sent to a node. */
    public static final class SentMessage {
        public final int requestId;
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(int requestId, String nodeId, String path, byte[] data) {
            this.requestId = requestId;
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private final Context context;
    private final NodeParcelable localNode = new NodeParcelable(1, LOCAL_NODE_ID, "Phone", 0, true);
    private final NodeParcelable watchNode = new NodeParcelable(1, WATCH_NODE_ID, "Watch", 1, true);
    private final Map<String, StoredItem> items = new LinkedHashMap<String, StoredItem>();
    private final Map<String, byte[]> assetBytes = new HashMap<String, byte[]>();
    private final List<SentMessage> sentMessages = new ArrayList<SentMessage>();
    private final List<ConnectionConfiguration> configs = new ArrayList<ConnectionConfiguration>();
    private final Map<IBinder, WearableListener> listeners = new LinkedHashMap<IBinder, WearableListener>();
    private boolean watchConnected = true;
    private int nextRequestId = 1;
    private WearableListener appListener;

    private final WearableService.Stub service = new WearableService.Stub() {
        @Override
        public void addListener(WearableCallback callback, AddListenerRequest request) throws RemoteException {
            synchronized (WearableServiceHost.this) {
                listeners.put(request.listener.asBinder(), request.listener);
            }
            callback.onStatus(Status.SUCCESS);
        }

        @Override
        public void removeListener(WearableCallback callback, RemoveListenerRequest request) throws RemoteException {
            synchronized (WearableServiceHost.this) {
                listeners.remove(request.listener.asBinder());
            }
            callback.onStatus(Status.SUCCESS);
        }

        @Override
        public void clearStorage(WearableCallback callback) throws RemoteException {
            synchronized (WearableServiceHost.this) {
                items.clear();
                assetBytes.clear();
            }
            callback.onStatus(Status.SUCCESS);
        }

        @Override
        public void getStorageInformation(WearableCallback callback) throws RemoteException {
            callback.onStatus(Status.SUCCESS);
        }

        @Override
        public void putDataItem(WearableCallback callback, PutDataRequest request) throws RemoteException {
            Map<String, String> assets = new HashMap<String, String>();
            for (Map.Entry<String, Asset> entry : request.getAssets().entrySet()) {
                byte[] bytes = readAsset(entry.getValue());
                if (bytes == null) {
                    callback.onPutData(new PutDataResponse(4005, null));
                    return;
                }
                assets.put(entry.getKey(), storeAsset(bytes));
            }
            Uri uri = request.getUri().buildUpon().authority(LOCAL_NODE_ID).build();
            StoredItem item = new StoredItem(uri, request.getData(), assets);
            synchronized (WearableServiceHost.this) {
                items.put(uri.toString(), item);
            }
            callback.onPutData(new PutDataResponse(0, toParcelable(item)));
            // as the data layer does, the app's own changes reach its listeners too
            deliver(Collections.singletonList(item), EVENT_CHANGED);
        }

        @Override
        public void getDataItem(WearableCallback callback, Uri uri) throws RemoteException {
            List<StoredItem> found = find(uri, 0);
            callback.onGetDataItem(new GetDataItemResponse(1, found.isEmpty() ? 4000 : 0,
                    found.isEmpty() ? null : toParcelable(found.get(0))));
        }

        @Override
        public void getDataItems(WearableCallback callback) throws RemoteException {
            callback.onDataChanged(toHolder(find(null, 0), EVENT_CHANGED));
        }

        @Override
        public void getDataItemsForUri(WearableCallback callback, Uri uri, int filterType) throws RemoteException {
            callback.onDataChanged(toHolder(find(uri, filterType), EVENT_CHANGED));
        }

        @Override
        public void deleteDataItems(WearableCallback callback, Uri uri, int filterType) throws RemoteException {
            List<StoredItem> found = find(uri, filterType);
            synchronized (WearableServiceHost.this) {
                for (StoredItem item : found) {
                    items.remove(item.uri.toString());
                }
            }
            callback.onDeleteDataItems(new DeleteDataItemsResponse(1, 0, found.size()));
            deliver(found, EVENT_DELETED);
        }

        @Override
        public void getFdForAsset(WearableCallback callback, Asset asset) throws RemoteException {
            byte[] bytes;
            synchronized (WearableServiceHost.this) {
                bytes = assetBytes.get(asset.getDigest());
            }
            if (bytes == null) {
                callback.onGetFdForAsset(new GetFdForAssetResponse(1, 4005, null));
                return;
            }
            callback.onGetFdForAsset(new GetFdForAssetResponse(1, 0, descriptorOf(bytes)));
        }

        @Override
        public void getLocalNode(WearableCallback callback) throws RemoteException {
            callback.onGetLocalNode(new GetLocalNodeResponse(1, 0, localNode));
        }

        @Override
        public void getConnectedNodes(WearableCallback callback) throws RemoteException {
            List<NodeParcelable> nodes = new ArrayList<NodeParcelable>();
            synchronized (WearableServiceHost.this) {
                if (watchConnected) {
                    nodes.add(watchNode);
                }
            }
            callback.onGetConnectedNodes(new GetConnectedNodesResponse(1, 0, nodes));
        }

        @Override
        public void sendMessage(WearableCallback callback, String nodeId, String path, byte[] data) throws RemoteException {
            int requestId;
            synchronized (WearableServiceHost.this) {
                // Only the fixed watch id, while connected, takes a message: it is given the next
                // request id and recorded for getSentMessages. Any other id gets request id -1
                // with status 4000, and nothing is transmitted.
                if (!watchConnected || !WATCH_NODE_ID.equals(nodeId)) {
                    requestId = -1;
                } else {
                    requestId = nextRequestId++;
                    sentMessages.add(new SentMessage(requestId, nodeId, path, data));
                }
            }
            callback.onSendMessage(new SendMessageResponse(1, requestId < 0 ? 4000 : 0, requestId));
        }

        @Override
        public void getConfigs(WearableCallback callback) throws RemoteException {
            ConnectionConfiguration[] list;
            synchronized (WearableServiceHost.this) {
                list = configs.toArray(new ConnectionConfiguration[0]);
                // an enabled connection is connected while the watch is there
                for (int i = 0; i < list.length; i++) {
                    list[i] = copy(list[i], list[i].isEnabled());
                    set(list[i], "connected", list[i].isEnabled() && watchConnected);
                }
            }
            callback.onGetConfigs(new GetConfigsResponse(1, 0, list));
        }

        @Override
        public void putConfig(WearableCallback callback, ConnectionConfiguration configuration) throws RemoteException {
            synchronized (WearableServiceHost.this) {
                removeConfigNamed(configuration.getName());
                configs.add(copy(configuration, configuration.isEnabled()));
            }
            callback.onStatus(Status.SUCCESS);
        }

        @Override
        public void enableConnection(WearableCallback callback, String name) throws RemoteException {
            callback.onStatus(setEnabled(name, true));
        }

        @Override
        public void disableConnection(WearableCallback callback, String name) throws RemoteException {
            callback.onStatus(setEnabled(name, false));
        }

        @Override
        public void removeConfig(WearableCallback callback, String name) throws RemoteException {
            boolean removed;
            synchronized (WearableServiceHost.this) {
                removed = removeConfigNamed(name);
            }
            callback.onStatus(removed ? Status.SUCCESS : new Status(13));
        }
    };

    private final OwsServiceBroker.Stub broker = new OwsServiceBroker.Stub() {
        @Override
        public void requestService(OwsCallbacks callback, int clientVersion, String packageName) throws RemoteException {
            // Every client version and package name is accepted: the broker answers status 0 with
            // the service binder.
            callback.onCallbackReceived(0, service.asBinder(), null);
        }
    };

    public WearableServiceHost(Context context) {
        this.context = context;
    }

    /** The binder the host returns for {@link #ACTION_BIND_SERVICE}: the broker of its service. */
    public IBinder getBinder() {
        return broker;
    }

    /** Intent of the app's listener service, the way the host binds it. */
    public Intent listenerIntent() {
        return new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION).setPackage(context.getPackageName());
    }

    /** Binds the app's listener service, to which the watch's data, messages and peer events go. */
    public boolean bindAppListener() {
        return context.bindService(listenerIntent(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                synchronized (WearableServiceHost.this) {
                    appListener = WearableListener.Stub.asInterface(binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (WearableServiceHost.this) {
                    appListener = null;
                }
            }
        }, Context.BIND_AUTO_CREATE);
    }

    // The watch's side.

    /** The watch puts a data item; the app's listener service and data listeners hear of it. */
    public void putDataItemFromWatch(String path, byte[] data, Map<String, byte[]> assets) throws RemoteException {
        Map<String, String> digests = new HashMap<String, String>();
        for (Map.Entry<String, byte[]> entry : assets.entrySet()) {
            digests.put(entry.getKey(), storeAsset(entry.getValue()));
        }
        Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(WATCH_NODE_ID).path(path).build();
        StoredItem item = new StoredItem(uri, data, digests);
        synchronized (this) {
            items.put(uri.toString(), item);
        }
        deliver(Collections.singletonList(item), EVENT_CHANGED);
    }

    /** The watch deletes the data item at the path, its own or the phone's. */
    public void deleteDataItemFromWatch(String path) throws RemoteException {
        List<StoredItem> found = find(new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(path).build(), 0);
        synchronized (this) {
            for (StoredItem item : found) {
                items.remove(item.uri.toString());
            }
        }
        deliver(found, EVENT_DELETED);
    }

    /** Delivered one way, as the host's binder calls are: a listener's failure stays with it. */
    private void deliver(List<StoredItem> changed, int eventType) throws RemoteException {
        if (changed.isEmpty()) {
            return;
        }
        for (WearableListener listener : targets()) {
            try {
                listener.onDataChanged(toHolder(changed, eventType));
            } catch (RuntimeException e) {
                android.util.Log.w("WearableServiceHost", "data event not delivered", e);
            }
        }
    }

    /** The watch sends a message to the phone. */
    public void sendMessageFromWatch(String path, byte[] data) throws RemoteException {
        for (WearableListener listener : targets()) {
            listener.onMessageReceived(new MessageEventParcelable(1, 0, WATCH_NODE_ID, path, data));
        }
    }

    /** The watch connects or goes away. */
    public void setWatchConnected(boolean connected) throws RemoteException {
        synchronized (this) {
            watchConnected = connected;
        }
        for (WearableListener listener : targets()) {
            if (connected) {
                listener.onPeerConnected(watchNode);
            } else {
                listener.onPeerDisconnected(watchNode);
            }
        }
    }

    /** What the app has sent to the watch so far, oldest first. */
    public synchronized List<SentMessage> getSentMessages() {
        return new ArrayList<SentMessage>(sentMessages);
    }

    /** The bytes of the app's data item at the path, as the watch reads them, or null. */
    public synchronized byte[] getLocalData(String path) {
        StoredItem item = items.get(new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
                .authority(LOCAL_NODE_ID).path(path).build().toString());
        return item == null ? null : item.data;
    }

    /** The paths of the app's data items, as the watch sees them. */
    public synchronized List<String> getLocalPaths() {
        List<String> paths = new ArrayList<String>();
        for (StoredItem item : items.values()) {
            if (LOCAL_NODE_ID.equals(item.uri.getAuthority())) {
                paths.add(item.uri.getPath());
            }
        }
        return paths;
    }

    /** The bytes of an asset of the app's data item at the path, as the watch reads them, or null. */
    public synchronized byte[] getLocalAsset(String path, String key) {
        StoredItem item = items.get(new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
                .authority(LOCAL_NODE_ID).path(path).build().toString());
        return item == null || !item.assets.containsKey(key) ? null : assetBytes.get(item.assets.get(key));
    }

    private synchronized List<WearableListener> targets() {
        List<WearableListener> targets = new ArrayList<WearableListener>(listeners.values());
        if (appListener != null) {
            targets.add(appListener);
        }
        return targets;
    }

    /** Items whose uri matches: no uri means all; no authority means any node; filter 1 is a path prefix. */
    private synchronized List<StoredItem> find(Uri uri, int filterType) {
        List<StoredItem> found = new ArrayList<StoredItem>();
        for (StoredItem item : items.values()) {
            if (uri == null || matches(item.uri, uri, filterType)) {
                found.add(item);
            }
        }
        return found;
    }

    private static boolean matches(Uri itemUri, Uri query, int filterType) {
        String authority = query.getAuthority();
        if (authority != null && !authority.isEmpty() && !authority.equals(itemUri.getAuthority())) {
            return false;
        }
        String path = query.getPath() == null ? "" : query.getPath();
        return filterType == 1 ? itemUri.getPath().startsWith(path) : itemUri.getPath().equals(path);
    }

    private byte[] readAsset(Asset asset) {
        if (asset.getData() != null) {
            return asset.getData();
        }
        if (asset.getDigest() != null) {
            synchronized (this) {
                return assetBytes.get(asset.getDigest());
            }
        }
        if (asset.getFd() != null || asset.getUri() != null) {
            InputStream in;
            try {
                in = asset.getFd() != null ? new ParcelFileDescriptor.AutoCloseInputStream(asset.getFd())
                        : context.getContentResolver().openInputStream(asset.getUri());
            } catch (IOException e) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Robolectric's pipes are files: the end may only mean that the writer isn't done,
                // so a pipe is read until nothing more comes for 200 ms.
                for (int idle = 0; idle < (asset.getFd() != null ? 4 : 1); idle++) {
                    for (int n; (n = in.read(buffer)) != -1; idle = 0) {
                        out.write(buffer, 0, n);
                    }
                    if (asset.getFd() != null) {
                        Thread.sleep(50);
                    }
                }
                return out.toByteArray();
            } catch (IOException | InterruptedException e) {
                return null;
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to read
                }
            }
        }
        return null;
    }

    private synchronized String storeAsset(byte[] bytes) {
        try {
            StringBuilder digest = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                digest.append(String.format("%02x", b));
            }
            assetBytes.put(digest.toString(), bytes);
            return digest.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The asset's bytes, readable through a descriptor of their own (a file unlinked once open). */
    private static ParcelFileDescriptor descriptorOf(final byte[] bytes) {
        try {
            java.io.File file = java.io.File.createTempFile("ows-asset", null);
            OutputStream out = new java.io.FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return fd;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DataItemParcelable toParcelable(StoredItem item) {
        Bundle assets = new Bundle();
        for (Map.Entry<String, String> entry : item.assets.entrySet()) {
            assets.putParcelable(entry.getKey(), new DataItemAssetParcelable(1, entry.getValue(), entry.getKey()));
        }
        return new DataItemParcelable(1, item.uri, assets, item.data);
    }

    /** One row per asset (one row when there is none), grouped by the item's uri. */
    private static DataHolder toHolder(List<StoredItem> found, int eventType) {
        DataBuilder builder = DataHolder.builder(COLUMNS);
        for (StoredItem item : found) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("path", item.uri.toString());
            row.put("data", item.data);
            row.put("event_type", eventType);
            if (item.assets.isEmpty()) {
                builder.withRow(row);
            }
            for (Map.Entry<String, String> entry : item.assets.entrySet()) {
                row.put("asset_id", entry.getValue());
                row.put("asset_key", entry.getKey());
                builder.withRow(row);
            }
        }
        return builder.build(0);
    }

    private Status setEnabled(String name, boolean enabled) {
        synchronized (this) {
            for (int i = 0; i < configs.size(); i++) {
                if (configs.get(i).getName().equals(name)) {
                    configs.set(i, copy(configs.get(i), enabled));
                    return Status.SUCCESS;
                }
            }
        }
        return new Status(13);
    }

    private boolean removeConfigNamed(String name) {
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getName().equals(name)) {
                configs.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A copy of the configuration, enabled or not; an enabled one is connected to the watch. */
    private static ConnectionConfiguration copy(ConnectionConfiguration configuration, boolean enabled) {
        Parcel parcel = Parcel.obtain();
        try {
            configuration.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ConnectionConfiguration copy = ConnectionConfiguration.CREATOR.createFromParcel(parcel);
            set(copy, "enabled", enabled);
            set(copy, "connected", enabled);
            set(copy, "peerNodeId", enabled ? WATCH_NODE_ID : null);
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private static void set(ConnectionConfiguration configuration, String field, Object value) {
        try {
            Field f = ConnectionConfiguration.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(configuration, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
