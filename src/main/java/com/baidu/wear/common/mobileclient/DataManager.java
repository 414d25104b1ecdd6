/*
 * Reads, writes and deletes wear data items and sends data-change events to listeners, on top of
 * pending calls that subclasses supply through the abstract methods. Blocking methods wait up to
 * 30 seconds on a call, check the result and copy items out of the buffer before releasing it.
 * Async methods attach a result callback and hand the caller a ResultSupplier whose get() either
 * returns the value or throws the stored failure. Listeners are kept per first path segment in
 * pathListeners, guarded by lock, which addListener, removeListener and dispatchEvents all share.
 */
package com.baidu.wear.common.mobileclient;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.norreria.wear.ows.DataApi;
import org.norreria.wear.ows.DataEvent;
import org.norreria.wear.ows.DataEventBuffer;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataItemBuffer;
import org.norreria.wear.ows.PutDataRequest;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.ResultCallback;
import org.norreria.wear.ows.common.data.FreezableUtils;

public abstract class DataManager {
    /**
     * Keyed by the first path segment without slashes, as PathUtils.extractFirstSegment returns
     * it, so a listener for "foo" receives events for "/foo/bar". Each list holds a listener at
     * most once.
     */
    protected final Map<String, List<DataChangeListener>> pathListeners = new HashMap<>();
    /**
     * Guards pathListeners for registration and for the whole of each event's dispatch in
     * dispatchEvents.
     */
    protected final byte[] lock = new byte[0];

    abstract PendingResult<DataItemBuffer> getDataItemsCall();

    abstract PendingResult<DataItemBuffer> getDataItemCall(Uri uri);

    abstract PendingResult<DataApi.DeleteDataItemsResult> deleteDataItemCall(String path);

    abstract PendingResult<DataApi.DataItemResult> putDataItemCall(PutDataRequest request);

    abstract DataItem putDataItemSync(PutDataRequest request) throws RemoteException, WearableException;


    /**
     * Example: "/foo/bar" builds a Uri with scheme "wear" and path "/foo/bar"; a bad path throws
     * IllegalArgumentException before any Uri is built.
     */
    public static Uri buildUri(String path) {
        validatePath(path);
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("wear").path(path);
        return builder.build();
    }

    /**
     * Rejects null or "" through TextUtils.isEmpty, "foo" for lacking a leading slash, and "//foo"
     * for starting with two slashes.
     */
    private static void validatePath(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("An empty path was supplied.");
        } else if (!path.startsWith("/")) {
            throw new IllegalArgumentException("A path must start with a single / .");
        } else if (path.startsWith("//")) {
            throw new IllegalArgumentException("A path must start with a single / .");
        }
    }

    /**
     * Blocks for up to 30 seconds, then a failed result is turned into a thrown exception by
     * checkResultOrThrow.
     */
    public final void deleteDataItem(String path) throws RemoteException, WearableException {
        DataApi.DeleteDataItemsResult result = deleteDataItemCall(path).await(30, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(result, "deleteDataItem");
    }

    /**
     * The status check runs inside the supplier, so a failed put is thrown only when the callback
     * calls get(), not when the result arrives.
     */
    public final void putDataItem(PutDataRequest request, final DataResultCallback<DataItem> callback) {
        try {
            putDataItemCall(request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(final DataApi.DataItemResult result) {
                    callback.onResult(new ResultSupplier() {
                        @Override
                        public DataItem get() throws RemoteException, WearableException {
                            WearableConnection.checkResultOrThrow(result, "putDataItemAsync");
                            return result.getDataItem();
                        }
                    });
                }
            });
        } catch (final IllegalStateException e) {
            // These two runtime exceptions, thrown while starting the call, go to the same
            // callback synchronously on the calling thread, wrapped in WearableException when
            // get() runs.
            callback.onResult(new ResultSupplier() {
                @Override
                public DataItem get() throws RemoteException, WearableException {
                    throw new WearableException(e);
                }
            });
        } catch (final IllegalArgumentException e) {
            callback.onResult(new ResultSupplier() {
                @Override
                public DataItem get() throws RemoteException, WearableException {
                    throw new WearableException(e);
                }
            });
        }
    }

    /**
     * release() runs in finally, so it is reached even when checkResultOrThrow throws. Items are copied
     * into a list before that.
     */
    public final Iterable<DataItem> getDataItems() throws RemoteException, WearableException {
        // Waits at most 30 seconds for the buffer before checking its status.
        final DataItemBuffer buffer = getDataItemsCall().await(30, TimeUnit.SECONDS);
        try {
            WearableConnection.checkResultOrThrow(buffer, "getDataItems");
            return FreezableUtils.freezeIterable(buffer);
        } finally {
            buffer.release();
        }
    }

    /**
     * An invalid path throws IllegalArgumentException from buildUri right away, on the caller's
     * thread, instead of through the callback.
     */
    public void getDataItemAsync(String path, final DataResultCallback<DataItem> callback) {
        getDataItemAsync(buildUri(path), callback);
    }

    public void getDataItemAsync(Uri uri, final DataResultCallback<DataItem> callback) {
        // DataItemResult is built inside onResult, so the buffer is checked, copied and released
        // before the caller's callback runs.
        getDataItemCall(uri).setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(final DataItemBuffer buffer) {
                callback.onResult(new DataItemResult(buffer));
            }
        });
    }

    /**
     * Same flow as getDataItemAsync, but the supplier yields the whole copied list rather than its
     * first element.
     */
    public final void getDataItemsAsync(final DataResultCallback<List<DataItem>> callback) {
        getDataItemsCall().setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(final DataItemBuffer buffer) {
                callback.onResult(new DataItemListResult(buffer));
            }
        });
    }

    public final DataItem getDataItem(String path) throws RemoteException, WearableException {
        return getDataItem(buildUri(path));
    }

    public final DataItem getDataItem(Uri uri) throws RemoteException, WearableException {
        final DataItemBuffer buffer = getDataItemCall(uri).await(30, TimeUnit.SECONDS);
        try {
            WearableConnection.checkResultOrThrow(buffer, "getDataItem");
            final ArrayList<DataItem> items = FreezableUtils.freezeIterable(buffer);
            // Returns null when the Uri matches no item, and the first copied item otherwise.
            return items.isEmpty() ? null : items.get(0);
        } finally {
            buffer.release();
        }
    }

    /**
     * On success the supplier returns null; a failed delete is thrown from get().
     */
    public final void deleteDataItemAsync(String path, final DataResultCallback<DataItem> callback) {
        deleteDataItemCall(path).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
            @Override
            public void onResult(final DataApi.DeleteDataItemsResult result) {
                callback.onResult(new ResultSupplier() {
                    @Override
                    public DataItem get() throws RemoteException, WearableException {
                        WearableConnection.checkResultOrThrow(result, "deleteDataItemAsync");
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Duplicate registration of the same listener under one key is ignored by the contains check.
     */
    public void addListener(String path, DataChangeListener listener) {
        synchronized (lock) {
            List<DataChangeListener> list = pathListeners.get(path);
            if (list == null) {
                list = new ArrayList<>();
                pathListeners.put(path, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * The list stays in the map even when it becomes empty; an unknown key is a no-op.
     */
    public void removeListener(String path, DataChangeListener listener) {
        synchronized (lock) {
            List<DataChangeListener> list = pathListeners.get(path);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Events are copied out and release() is called before any listener runs, so listeners only ever see
     * the copied list.
     */
    final void dispatchEvents(DataEventBuffer events) {
        ArrayList<DataEvent> list;
        try {
            list = FreezableUtils.freezeIterable(events);
        } finally {
            events.release();
        }

        // Each event is looked up and delivered under lock, so listener calls run while lock is
        // held and a registration on another thread waits until the event's delivery ends.
        for (DataEvent event : list) {
            synchronized (lock) {
                // An item path with no usable first segment, such as "foo/bar", gives a null key,
                // and the event reaches no listener.
                List<DataChangeListener> list2 = pathListeners.get(PathUtils.extractFirstSegment(event.getDataItem().getUri().getPath()));
                if (list2 != null) {
                    // Iterating a copy lets a listener add or remove listeners during delivery
                    // without disturbing this loop.
                    list2 = new ArrayList<>(list2);
                    switch (event.getType()) {
                        // Type 2 goes to onDataItemDeleted; every other type goes to
                        // onDataItemAdded.
                        case 2:
                            for (DataChangeListener changeListener : list2) {
                                changeListener.onDataItemDeleted(event.getDataItem());
                            }
                            break;
                        default:
                            for (DataChangeListener changeListener : list2) {
                                changeListener.onDataItemAdded(event.getDataItem());
                            }
                    }
                }
            }
        }
    }

    /**
     * Only these two runtime exceptions are wrapped; RemoteException and WearableException from
     * putDataItemSync pass through unchanged.
     */
    public final DataItem putDataItemBlocking(PutDataRequest request) throws RemoteException, WearableException {
        try {
            return putDataItemSync(request);
        } catch (IllegalStateException e) {
            throw new WearableException(e);
        } catch (IllegalArgumentException e) {
            throw new WearableException(e);
        }
    }

    /**
     * Captures the outcome of a single-item lookup once, so get() can be called repeatedly without
     * touching the released buffer.
     */
    private class DataItemResult implements ResultSupplier {

        private DataItem item;
        private WearableException exception;


        /**
         * A WearableException from the status check is stored instead of thrown. The buffer is
         * released in every case, and item stays null when nothing matched.
         */
        public DataItemResult(DataItemBuffer buffer) {
            try {
                WearableConnection.checkResultOrThrow(buffer, "getDataItemAsync");
                final ArrayList<DataItem> items = FreezableUtils.freezeIterable(buffer);
                if (items != null && !items.isEmpty()) {
                    item = items.get(0);
                }
            } catch (WearableException e) {
                exception = e;
            } finally {
                buffer.release();
            }
        }

        @Override
        public DataItem get() throws RemoteException, WearableException {
            // The same stored exception instance is rethrown on every call.
            if (exception != null) {
                throw exception;
            }
            return item;
        }
    }

    /**
     * Like DataItemResult, but it keeps the full copied list.
     */
    private class DataItemListResult implements ResultSupplier {

        private List<DataItem> items;
        private WearableException exception;


        public DataItemListResult(DataItemBuffer buffer) {
            try {
                WearableConnection.checkResultOrThrow(buffer, "getDataItemAsync");
                items = FreezableUtils.freezeIterable(buffer);
            } catch (WearableException e) {
                exception = e;
            } finally {
                buffer.release();
            }
        }

        @Override
        public List<DataItem> get() throws RemoteException, WearableException {
            if (exception != null) {
                throw exception;
            }
            return items;
        }
    }
}
