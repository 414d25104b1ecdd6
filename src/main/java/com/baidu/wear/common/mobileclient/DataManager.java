package com.baidu.wear.common.mobileclient;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.norreria.wear.ows.PutDataRequest;
import org.norreria.wear.ows.a_2;
import org.norreria.wear.ows.b_2;
import org.norreria.wear.ows.c_2;

/**
 * Base for the data-item API. Listener lists are keyed by a path's first segment and guarded by
 * lock.
 */
public abstract class DataManager {
    protected final Map<String, List<DataChangeListener>> pathListeners = new HashMap<>();
    protected final byte[] lock = new byte[0];

    abstract org.norreria.wear.ows.common.c<org.norreria.wear.ows.f> getDataItemsCall();

    abstract org.norreria.wear.ows.common.c<org.norreria.wear.ows.f> getDataItemCall(Uri uri);

    abstract org.norreria.wear.ows.common.c<a_2.c> deleteDataItemCall(String path);

    abstract org.norreria.wear.ows.common.c<a_2.a> putDataItemCall(PutDataRequest request);

    abstract org.norreria.wear.ows.d putDataItemSync(PutDataRequest request) throws RemoteException, WearableException;


    /**
     * Builds a "wear" scheme URI with no authority, after the same checks as validatePath.
     */
    public static Uri buildUri(String path) {
        validatePath(path);
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("wear").path(path);
        return builder.build();
    }

    /**
     * Rejects null or empty paths and paths that do not start with exactly one slash, e.g. "/a"
     * passes but "a" and "//a" throw.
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
     * Blocking delete. The path is not passed through validatePath here.
     */
    public final void deleteDataItem(String path) throws RemoteException, WearableException {
        a_2.c result = deleteDataItemCall(path).a(30, TimeUnit.SECONDS);
        WearableConnection.checkResultOrThrow(result, "deleteDataItem");
    }

    /**
     * Failures are always reported through the callback, never thrown. Argument and state errors
     * raised while creating the call are wrapped and only surface when the caller invokes get().
     */
    public final void putDataItem(PutDataRequest request, final DataResultCallback<org.norreria.wear.ows.d> callback) {
        try {
            putDataItemCall(request).a(new org.norreria.wear.ows.common.f<a_2.a>() {
                @Override
                public void a(final a_2.a result) {
                    callback.onResult(new ResultSupplier() {
                        @Override
                        public org.norreria.wear.ows.d get() throws RemoteException, WearableException {
                            // The result is checked lazily, so a failed put throws from get()
                            // inside the callback, not on the thread that delivered it.
                            WearableConnection.checkResultOrThrow(result, "putDataItemAsync");
                            return result.a();
                        }
                    });
                }
            });
        } catch (final IllegalStateException e) {
            callback.onResult(new ResultSupplier() {
                @Override
                public org.norreria.wear.ows.d get() throws RemoteException, WearableException {
                    throw new WearableException(e);
                }
            });
        } catch (final IllegalArgumentException e) {
            callback.onResult(new ResultSupplier() {
                @Override
                public org.norreria.wear.ows.d get() throws RemoteException, WearableException {
                    throw new WearableException(e);
                }
            });
        }
    }

    /**
     * c() runs in finally, so it is reached even when checkResultOrThrow throws. Items are copied
     * into a list before that.
     */
    public final Iterable<org.norreria.wear.ows.d> getDataItems() throws RemoteException, WearableException {
        final org.norreria.wear.ows.f buffer = getDataItemsCall().a(30, TimeUnit.SECONDS);
        try {
            WearableConnection.checkResultOrThrow(buffer, "getDataItems");
            return org.norreria.wear.ows.common.data.c.a(buffer);
        } finally {
            // Any item handed back must come from the copy made above, since this runs before the
            // method returns.
            buffer.c();
        }
    }

    /**
     * Throws IllegalArgumentException straight to the caller for a bad path, before any callback
     * is registered.
     */
    public void getDataItemAsync(String path, final DataResultCallback<org.norreria.wear.ows.d> callback) {
        getDataItemAsync(buildUri(path), callback);
    }

    public void getDataItemAsync(Uri uri, final DataResultCallback<org.norreria.wear.ows.d> callback) {
        getDataItemCall(uri).a(new org.norreria.wear.ows.common.f<org.norreria.wear.ows.f>() {
            @Override
            public void a(final org.norreria.wear.ows.f buffer) {
                // DataItemResult reads and finishes with the buffer immediately. Errors are held
                // until get().
                callback.onResult(new DataItemResult(buffer));
            }
        });
    }

    public final void getDataItemsAsync(final DataResultCallback<List<org.norreria.wear.ows.d>> callback) {
        getDataItemsCall().a(new org.norreria.wear.ows.common.f<org.norreria.wear.ows.f>() {
            @Override
            public void a(final org.norreria.wear.ows.f buffer) {
                callback.onResult(new DataItemListResult(buffer));
            }
        });
    }

    public final org.norreria.wear.ows.d getDataItem(String path) throws RemoteException, WearableException {
        return getDataItem(buildUri(path));
    }

    /**
     * Returns the first item for the URI, or null when there is none.
     */
    public final org.norreria.wear.ows.d getDataItem(Uri uri) throws RemoteException, WearableException {
        final org.norreria.wear.ows.f buffer = getDataItemCall(uri).a(30, TimeUnit.SECONDS);
        try {
            WearableConnection.checkResultOrThrow(buffer, "getDataItem");
            final ArrayList<org.norreria.wear.ows.d> items = org.norreria.wear.ows.common.data.c.a(buffer);
            return items.isEmpty() ? null : items.get(0);
        } finally {
            buffer.c();
        }
    }

    /**
     * On success get() returns null. On failure it throws.
     */
    public final void deleteDataItemAsync(String path, final DataResultCallback<org.norreria.wear.ows.d> callback) {
        deleteDataItemCall(path).a(new org.norreria.wear.ows.common.f<a_2.c>() {
            @Override
            public void a(final a_2.c result) {
                callback.onResult(new ResultSupplier() {
                    @Override
                    public org.norreria.wear.ows.d get() throws RemoteException, WearableException {
                        WearableConnection.checkResultOrThrow(result, "deleteDataItemAsync");
                        return null;
                    }
                });
            }
        });
    }

    /**
     * The path key must be a bare first segment, as produced by extractFirstSegment. Example:
     * "fit" receives events for "/fit/steps", but "/fit" never matches. Adding the same listener
     * twice has no effect.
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
     * Removing an unknown path or listener is a no-op. An emptied list stays in the map.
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
     * Events are copied out and c() is called before any listener runs, so listeners only ever see
     * the copied list.
     */
    final void dispatchEvents(c_2 events) {
        ArrayList<b_2> list;
        try {
            list = org.norreria.wear.ows.common.data.c.a(events);
        } finally {
            events.c();
        }

        for (b_2 event : list) {
            synchronized (lock) {
                // Items whose path has no usable first segment look up a null key and reach no
                // listener unless one was registered under null.
                List<DataChangeListener> list2 = pathListeners.get(PathUtils.extractFirstSegment(event.a().a().getPath()));
                if (list2 != null) {
                    // The copy lets a listener add or remove listeners on this thread without
                    // breaking the loop. Listeners are still called while lock is held.
                    list2 = new ArrayList<>(list2);
                    switch (event.b()) {
                        // The value 2 goes to onDataItemDeleted. Every other value goes to
                        // onDataItemAdded.
                        case 2:
                            for (DataChangeListener changeListener : list2) {
                                changeListener.onDataItemDeleted(event.a());
                            }
                            break;
                        default:
                            for (DataChangeListener changeListener : list2) {
                                changeListener.onDataItemAdded(event.a());
                            }
                    }
                }
            }
        }
    }

    /**
     * Same exception mapping as putDataItem, but thrown to the caller instead of passed through a
     * callback.
     */
    public final org.norreria.wear.ows.d putDataItemBlocking(PutDataRequest request) throws RemoteException, WearableException {
        try {
            return putDataItemSync(request);
        } catch (IllegalStateException e) {
            throw new WearableException(e);
        } catch (IllegalArgumentException e) {
            throw new WearableException(e);
        }
    }

    /**
     * Captures the outcome once at construction so the buffer can be finished with before the
     * callback returns. get() then replays it.
     */
    private class DataItemResult implements ResultSupplier {

        private org.norreria.wear.ows.d item;
        private WearableException exception;


        public DataItemResult(org.norreria.wear.ows.f buffer) {
            try {
                WearableConnection.checkResultOrThrow(buffer, "getDataItemAsync");
                final ArrayList<org.norreria.wear.ows.d> items = org.norreria.wear.ows.common.data.c.a(buffer);
                // A successful call with no matching item leaves item null, so get() returns null
                // rather than throwing.
                if (items != null && !items.isEmpty()) {
                    item = items.get(0);
                }
            } catch (WearableException e) {
                exception = e;
            } finally {
                buffer.c();
            }
        }

        @Override
        public org.norreria.wear.ows.d get() throws RemoteException, WearableException {
            if (exception != null) {
                throw exception;
            }
            return item;
        }
    }

    /**
     * List counterpart of DataItemResult. items is left unset only when the check throws, and
     * get() then throws.
     */
    private class DataItemListResult implements ResultSupplier {

        private List<org.norreria.wear.ows.d> items;
        private WearableException exception;


        public DataItemListResult(org.norreria.wear.ows.f buffer) {
            try {
                WearableConnection.checkResultOrThrow(buffer, "getDataItemAsync");
                items = org.norreria.wear.ows.common.data.c.a(buffer);
            } catch (WearableException e) {
                exception = e;
            } finally {
                buffer.c();
            }
        }

        @Override
        public List<org.norreria.wear.ows.d> get() throws RemoteException, WearableException {
            if (exception != null) {
                throw exception;
            }
            return items;
        }
    }
}
