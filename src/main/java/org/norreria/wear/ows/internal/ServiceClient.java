/*
 * Binds to the wearable service and carries out API operations against it. Each request method
 * wraps the operation in a callback holder and calls the matching method on the service interface
 * obtained from the base class; the holder later receives the service's answer. putDataItem also
 * streams assets given as bytes through pipes written on pool threads. addListener and
 * removeListener keep a map from each node listener to the stub registered for it, so removal
 * finds that same stub.
 */
package org.norreria.wear.ows.internal;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.PutDataRequest;
import org.norreria.wear.ows.common.ApiCallbacks;
import org.norreria.wear.ows.common.binding.ClientSettings;
import org.norreria.wear.ows.entity.OwsLogger;

/**
 * The client of the wearable service: each API call becomes one request on the service, answered
 * through a callback holder that completes the call's operation.
 */
public class ServiceClient extends org.norreria.wear.ows.common.binding.ServiceClient<WearableService>
        implements ApiCallbacks.Callback {
    static final String ACTION_BIND_SERVICE = "org.norreria.wear.ows.ACTION_BIND_SERVICE";
    private static final String TAG = "ServiceClient";

    /**
     * A cached pool starts a new thread whenever every existing thread is busy. Each asset write
     * therefore begins at once, and one blocked pipe does not hold up the others.
     */
    private final ExecutorService assetWriter = Executors.newCachedThreadPool();
    /**
     * Guarded by synchronizing on the map itself. It keeps the stub given to the service for each
     * listener, so that removal sends the same stub.
     */
    private final Map<NodeApi.NodeListener, ListenerStub<?>> nodeListeners =
            new HashMap<NodeApi.NodeListener, ListenerStub<?>>();

    public ServiceClient(Context context, Looper looper, ApiClient.ConnectionCallbacks connectionCallbacks,
                         ApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, connectionCallbacks, connectionFailedListener,
                new ClientSettings(context.getPackageName()));
    }

    @Override
    protected WearableService createServiceInterface(IBinder binder) {
        return WearableService.Stub.asInterface(binder);
    }

    @Override
    protected String getStartServiceAction() {
        return ACTION_BIND_SERVICE;
    }

    @Override
    protected String getServiceDescriptor() {
        return "org.norreria.wear.ows.internal.IWearableService";
    }

    @SuppressWarnings("unchecked")
    public void getDataItems(ApiOperation operation) throws RemoteException {
        // Every request method follows this pattern. The holder class chosen decides how the
        // service's answer reaches the operation.
        getServiceInterface().getDataItems(new CallbackHolders.DataHolderCallback(operation));
    }

    @SuppressWarnings("unchecked")
    public void getDataItemsForUri(ApiOperation operation, Uri uri, int filterType) throws RemoteException {
        getServiceInterface().getDataItemsForUri(new CallbackHolders.DataHolderCallback(operation), uri, filterType);
    }

    @SuppressWarnings("unchecked")
    public void deleteDataItemsForUri(ApiOperation operation, Uri uri, int filterType) throws RemoteException {
        getServiceInterface().deleteDataItems(new CallbackHolders.DeleteDataItemsCallback(operation), uri, filterType);
    }

    @SuppressWarnings("unchecked")
    public void getFdForAsset(ApiOperation operation, Asset asset) throws RemoteException {
        getServiceInterface().getFdForAsset(new CallbackHolders.FdForAssetCallback(operation), asset);
    }

    /**
     * Assets given as bytes go to the service through pipes, written on other threads; a failed
     * put cancels those writes.
     */
    @SuppressWarnings("unchecked")
    public void putDataItem(ApiOperation operation, PutDataRequest request) throws RemoteException {
        // A new request is built instead of sending the caller's, so the caller's assets keep
        // their bytes while the copy carries pipe descriptors in their place.
        PutDataRequest copy = PutDataRequest.createFromUri(request.getUri()).setData(request.getData());
        List<FutureTask<Boolean>> tasks = new ArrayList<FutureTask<Boolean>>();
        List<ParcelFileDescriptor> readEnds = new ArrayList<ParcelFileDescriptor>();
        boolean sent = false;
        try {
            for (Map.Entry<String, Asset> entry : request.getAssets().entrySet()) {
                Asset asset = entry.getValue();
                // An asset with no bytes is passed on unchanged.
                if (asset.getData() == null) {
                    copy.putAsset(entry.getKey(), asset);
                    continue;
                }
                ParcelFileDescriptor[] pipe;
                try {
                    // If pipe creation fails, the exception leaves the loop with sent still false.
                    // The read ends of pipes made for earlier assets are then closed in finally.
                    pipe = ParcelFileDescriptor.createPipe();
                } catch (IOException e) {
                    throw new IllegalStateException("Unable to create pipe for asset " + entry.getKey(), e);
                }
                // The read end is recorded before its write starts, so finally can close it if
                // sending fails.
                readEnds.add(pipe[0]);
                copy.putAsset(entry.getKey(), Asset.createFromFd(pipe[0]));
                FutureTask<Boolean> task = new FutureTask<Boolean>(new PipeWriter(pipe[1], asset.getData()));
                tasks.add(task);
                // Writing starts before the service is called. A pipe holds only a limited amount,
                // so the writer blocks until the service reads. Doing this on a pool thread keeps
                // this thread free to make the call.
                assetWriter.execute(task);
            }
            // The holder receives the write tasks; this method keeps no reference to them after it
            // returns.
            getServiceInterface().putDataItem(new CallbackHolders.PutDataCallback(operation, tasks), copy);
            // Set only after the call returns normally, so a RemoteException, or any other
            // exception from the loop or the call, leaves it false.
            sent = true;
        } finally {
            if (!sent) {
                // Closing the read ends makes every pending write fail and close its own end.
                for (ParcelFileDescriptor readEnd : readEnds) {
                    try {
                        readEnd.close();
                    } catch (IOException e) {
                        OwsLogger.warn(TAG, "asset pipe close failed: " + e);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void sendMessage(ApiOperation operation, String nodeId, String path, byte[] data) throws RemoteException {
        getServiceInterface().sendMessage(new CallbackHolders.SendMessageCallback(operation), nodeId, path, data);
    }

    @SuppressWarnings("unchecked")
    public void getConnectedNodes(ApiOperation operation) throws RemoteException {
        getServiceInterface().getConnectedNodes(new CallbackHolders.ConnectedNodesCallback(operation));
    }

    @SuppressWarnings("unchecked")
    public void getLocalNode(ApiOperation operation) throws RemoteException {
        getServiceInterface().getLocalNode(new CallbackHolders.LocalNodeCallback(operation));
    }

    @SuppressWarnings("unchecked")
    public void addListener(ApiOperation operation, NodeApi.NodeListener listener) throws RemoteException {
        ListenerStub<?> stub;
        synchronized (nodeListeners) {
            // Looking up the listener before creating a stub means that adding the same listener
            // twice reuses one stub instead of making a second.
            stub = nodeListeners.get(listener);
            if (stub == null) {
                stub = ListenerStub.forNodeListener(listener);
                nodeListeners.put(listener, stub);
            }
        }
        // The remote call is made outside the lock, so a slow service does not block other threads
        // that add or remove listeners.
        getServiceInterface().addListener(new CallbackHolders.StatusCallback(operation), new AddListenerRequest(stub));
    }

    @SuppressWarnings("unchecked")
    public void removeListener(ApiOperation operation, NodeApi.NodeListener listener) throws RemoteException {
        ListenerStub<?> stub;
        synchronized (nodeListeners) {
            stub = nodeListeners.remove(listener);
        }
        // A listener that was never added, or was already removed, completes with success at once,
        // and no request reaches the service.
        if (stub == null) {
            operation.complete(org.norreria.wear.ows.common.Status.SUCCESS);
            return;
        }
        // The map entry is already gone at this point. Even if the remote removal fails, a later
        // addListener for this listener creates a new stub.
        stub.clearListeners();
        getServiceInterface().removeListener(new CallbackHolders.StatusCallback(operation), new RemoveListenerRequest(stub));
    }

    @SuppressWarnings("unchecked")
    public void getConfigs(ApiOperation operation) throws RemoteException {
        getServiceInterface().getConfigs(new CallbackHolders.ConfigsCallback(operation));
    }

    @SuppressWarnings("unchecked")
    public void putConfig(ApiOperation operation, ConnectionConfiguration configuration) throws RemoteException {
        getServiceInterface().putConfig(new CallbackHolders.StatusCallback(operation), configuration);
    }

    @SuppressWarnings("unchecked")
    public void enableConnection(ApiOperation operation, String name) throws RemoteException {
        getServiceInterface().enableConnection(new CallbackHolders.StatusCallback(operation), name);
    }

    @SuppressWarnings("unchecked")
    public void disableConnection(ApiOperation operation, String name) throws RemoteException {
        getServiceInterface().disableConnection(new CallbackHolders.StatusCallback(operation), name);
    }

    @SuppressWarnings("unchecked")
    public void removeConfig(ApiOperation operation, String name) throws RemoteException {
        getServiceInterface().removeConfig(new CallbackHolders.StatusCallback(operation), name);
    }

    /** Writes an asset's bytes into the pipe the service reads. */
    private static final class PipeWriter implements Callable<Boolean> {
        private final ParcelFileDescriptor fd;
        private final byte[] data;

        PipeWriter(ParcelFileDescriptor fd, byte[] data) {
            this.fd = fd;
            this.data = data;
        }

        @Override
        public Boolean call() {
            // Closing this stream also closes the pipe's write end, which lets the reading side
            // reach end of stream.
            OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd);
            try {
                // Blocks while the pipe is full, until the service reads. If the read end is
                // closed instead, the IOException ends the write with false.
                out.write(data);
                out.flush();
                return true;
            } catch (IOException e) {
                OwsLogger.warn(TAG, "asset write failed: " + e);
                // The outcome is returned as a value rather than thrown, so the FutureTask running
                // this call finishes normally with false.
                return false;
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    OwsLogger.warn(TAG, "asset pipe close failed: " + e);
                }
            }
        }
    }
}
