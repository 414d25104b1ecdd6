/*
 * A singleton enum that shares phone state with a paired wearable through the data layer. It
 * publishes the phone's SDK level and its interruption-filter state as data items at
 * "/phoneosversion" and "/interruptionsstate". For each of the two, it offers a one-off async
 * query and a change listener that hands raw ints to a Callback. setInterruptionsState never
 * touches the data layer; it forwards a filter request to NotificationCollectorService by intent.
 * registerInterruptionsStateListener also stores its callback in the one shared field that
 * sendCurrentInterruptionsFilter later calls, and the collector calls that from onCreate, so the
 * callback only gets that value if it was registered first.
 */
package com.baidu.wear.common.statusbar;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;

import com.baidu.wear.common.util.Logger;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.stream.NotificationCollectorService;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;

public enum SyncStatusBar {

    /**
     * The only instance, so the stored filter callback is shared by every caller.
     */
    INS;

    /**
     * Mirrors the integer filter values carried in data items and intents; UNKNOWN (0) doubles as
     * the fallback for values it does not know.
     */
    public enum InterruptionsState {
        UNKNOWN(0), SHOW_ALL(1), PRIORITY(2), NONE(3);

        private int state;

        InterruptionsState(int state) {
            this.state = state;
        }

        /**
         * Maps a stored integer back to a constant by comparing against each known value; anything
         * other than 1, 2 or 3 (for example 0, -1 or 7) yields UNKNOWN.
         */
        public static InterruptionsState parse(int value) {
            if (value == NONE.state) {
                return NONE;
            } else if (value == PRIORITY.state) {
                return PRIORITY;
            } else if (value == SHOW_ALL.state) {
                return SHOW_ALL;
            }
            return UNKNOWN;
        }

        public int value() {
            return state;
        }
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    public static final String TAG = "SyncStatusBar";

    /**
     * Set only by registerInterruptionsStateListener; a later registration replaces the earlier
     * callback, and null clears it.
     */
    private Callback<Integer> mInterruptionsFilterChangedCallback;

    /**
     * Writes Build.VERSION.SDK_INT as an int under key "phoneosversion" at path "/phoneosversion";
     * the result callback only logs, so callers get no success or failure signal.
     */
    public void pushPhoneOSVersionToWearable(Context context) {
        // sync os version
        DataManager dataManager = WearableManager.getInstance(context).getDataManager();

        PutDataMapRequest request = PutDataMapRequest.create(
                "/phoneosversion");
        request.getDataMap().putInt("phoneosversion",
                Build.VERSION.SDK_INT);

        dataManager.putDataItem(request.asPutDataRequest(),
                new DataResultCallback<DataItem>() {

                    @Override
                    public void onResult(ResultSupplier<DataItem> resultSupplier) {
                        try {

                            // get() throws RemoteException or WearableException when the put
                            // failed, so the success log below runs only for a stored item.
                            DataItem item = resultSupplier.get();
                            Logger.logDebug(TAG, "Sync path: " + item.getUri().getPath() + "," + Build.VERSION.SDK_INT);

                        } catch (RemoteException e) {
                            Logger.logErrorWithThrowable(TAG, " pushPhoneOSVersionToWearable ", e);
                        } catch (WearableException e) {
                            Logger.logErrorWithThrowable(TAG, " pushPhoneOSVersionToWearable ", e);
                        }
                    }
                });
    }

    /**
     * Each added item is read as a data map and its "phoneosversion" int is handed to callback; an
     * item without that key yields the default 20.
     */
    public void registerPhoneOSVersionListener(Context context,
            final Callback<Integer> callback) {
        WearableManager.getInstance(context).getDataManager()
                .addListener("phoneosversion",
                        new DataChangeListener() {

                            @Override
                            public void onDataItemAdded(DataItem item) {
                                Logger.logDebug(TAG, "Listening path: " + item.getUri().getPath());
                                DataMapItem map = DataMapItem
                                        .fromDataItem(item);
                                int state = map.getDataMap()
                                        .getInt("phoneosversion", 20);

                                Logger.logDebug(TAG, "Listening API level: " + state);
                                if (callback != null) {
                                    callback.onResult(state);
                                }
                            }

                            @Override
                            public void onDataItemDeleted(DataItem item) {
                                // Deletions are only logged; callback is not told that the value
                                // went away.
                                Logger.logDebug(TAG, "Delete path: : "
                                        + item.getUri().getPath());
                            }
                        });
    }

    /**
     * Starts NotificationCollectorService with action REQUEST_INTERRUPTIONS_FILTER and the state's
     * int (PRIORITY gives 2); that service applies it only on API 21 and later.
     */
    public void setInterruptionsState(Context context,
            InterruptionsState state) {
        context.startService(new Intent(context, NotificationCollectorService.class)
                .setAction(NotificationCollectorService.REQUEST_INTERRUPTIONS_FILTER)
                .putExtra(NotificationCollectorService.NOTIFICATION_INTERRUPTIONS_FILTER_KEY,
                        state.value()));
    }

    /**
     * Publishes the state's int value, for example NONE as 3, at "/interruptionsstate"; state is
     * final so the result callback can include it in its log.
     */
    public void syncInterruptionsState(Context context,
            final InterruptionsState state) {
        // sync interruptions state
        DataManager dataManager = WearableManager.getInstance(context).getDataManager();

        PutDataMapRequest request = PutDataMapRequest.create(
                "/interruptionsstate");
        request.getDataMap().putInt("interruptionsstate",
                state.value());

        dataManager.putDataItem(request.asPutDataRequest(),
                new DataResultCallback<DataItem>() {

                    @Override
                    public void onResult(ResultSupplier<DataItem> resultSupplier) {
                        try {

                            DataItem item = resultSupplier.get();
                            Logger.logDebug(TAG, "Sync path: " + item.getUri().getPath() + ","
                                    + String.valueOf(state));

                        } catch (RemoteException e) {
                            Logger.logErrorWithThrowable(TAG, " syncInterruptionsState", e);
                        } catch (WearableException e) {
                            Logger.logErrorWithThrowable(TAG, " syncInterruptionsState", e);
                        }
                    }
                });
    }

    /**
     * Called by NotificationCollectorService.onCreate with a nonzero filter; if no callback has
     * been registered yet, the value is dropped.
     */
    public void sendCurrentInterruptionsFilter(int filter) {
        if (mInterruptionsFilterChangedCallback != null) {
            mInterruptionsFilterChangedCallback.onResult(filter);
        }
    }

    /**
     * Reads the "/phoneosversion" item once; callback runs only when an item exists, so a path
     * that was never synced produces no callback at all, and a missing key yields 20.
     */
    public void queryPhoneOSVersion(Context context,
            final Callback<Integer> callback) {
        WearableManager.getInstance(context).getDataManager()
                .getDataItemAsync("/phoneosversion",
                        new DataResultCallback<DataItem>() {

                            @Override
                            public void onResult(
                                    ResultSupplier<DataItem> resultSupplier) {

                                try {
                                    DataItem dataItem = resultSupplier.get();

                                    if (callback != null && dataItem != null) {

                                        DataMapItem map = DataMapItem
                                                .fromDataItem(dataItem);
                                        int state = map.getDataMap()
                                                .getInt("phoneosversion",
                                                        20);
                                        callback.onResult(state);
                                        Logger.logDebug(TAG, "query version: " + state);
                                    }
                                } catch (RemoteException e) {
                                    Logger.logErrorWithThrowable(TAG, " queryPhoneOSVersion", e);
                                } catch (WearableException e) {
                                    Logger.logErrorWithThrowable(TAG, " queryPhoneOSVersion", e);
                                }
                            }
                        });
    }

    /**
     * Works like queryPhoneOSVersion for "/interruptionsstate": the raw int goes to callback, and
     * a missing key gives 0, which parse maps to UNKNOWN.
     */
    public void queryPhoneInterruptionState(Context context,
            final Callback<Integer> callback) {
        WearableManager.getInstance(context).getDataManager()
                .getDataItemAsync("/interruptionsstate",
                        new DataResultCallback<DataItem>() {

                            @Override
                            public void onResult(
                                    ResultSupplier<DataItem> resultSupplier) {
                                try {
                                    DataItem dataItem = resultSupplier.get();
                                    if (callback != null && dataItem != null) {

                                        DataMapItem map = DataMapItem
                                                .fromDataItem(dataItem);
                                        int state = map.getDataMap()
                                                .getInt("interruptionsstate",
                                                        0);

                                        // parse is used only to make the log readable; callback
                                        // still receives the raw int.
                                        Logger.logDebug(TAG, "query state success, state: "
                                                + InterruptionsState.parse(state));
                                        callback.onResult(state);
                                    }
                                } catch (RemoteException e) {
                                    Logger.logErrorWithThrowable(TAG, " queryPhoneInterruptionState", e);
                                } catch (WearableException e) {
                                    Logger.logErrorWithThrowable(TAG, " queryPhoneInterruptionState", e);
                                }
                            }
                        });
    }

    /**
     * Storing callback lets the same callback receive both remote data-item changes and the local
     * filter pushed by sendCurrentInterruptionsFilter.
     */
    public void registerInterruptionsStateListener(Context context,
            final Callback<Integer> callback) {
        this.mInterruptionsFilterChangedCallback = callback;
        WearableManager.getInstance(context).getDataManager()
                .addListener("interruptionsstate",
                        new DataChangeListener() {

                            @Override
                            public void onDataItemAdded(DataItem item) {
                                // A missing "interruptionsstate" entry defaults to 0, so callback
                                // then gets 0 (UNKNOWN).
                                if (callback != null && item != null) {
                                    DataMapItem map = DataMapItem
                                            .fromDataItem(item);
                                    int state = map
                                            .getDataMap()
                                            .getInt("interruptionsstate", 0);
                                    Logger.logDebug(TAG, "Listening state: "
                                            + InterruptionsState.parse(state));
                                    callback.onResult(state);
                                }
                            }

                            @Override
                            public void onDataItemDeleted(DataItem item) {
                                Logger.logDebug(TAG, "Delete path: "
                                        + item.getUri().getPath());
                            }
                        });
    }
}
