/*
 * Fetches battery usage data from one wearable node and hands it to a Listener. refresh either
 * reuses the node's cached sippers data item or calls requestBattery, which sends a refresh
 * request tagged with a millisecond request_id. The node's answer later arrives through
 * onDataItemAdded, once registerIfNeeded has added the store as a "battery" listener. The
 * requestId field is the shared in-flight marker: while it is set no new request goes out, and it
 * is cleared by a matching reply or by dispatchFailure. saveState and restoreState carry that
 * marker across a Bundle.
 */
package com.baidu.wear.app.battery;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.ReplyCallback;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.TaskResult;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;

public class BatteryStore implements DataChangeListener {
    private Context context;
    private final String nodeId;
    private final Listener listener;
    /**
     * Non-null while a refresh request is pending; holds the millisecond time that was sent as
     * request_id.
     */
    private Long requestId;

    // delivers request failures on the main thread
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                listener.onRequestFailed();
            }

        };

    };

    public interface Listener {

        void onRequestStarted();

        void onDataReceived(DataItem data);

        void onRequestFailed();

    }

    public BatteryStore(Context context, String nodeId, Listener listener) {
        this.context = context;
        this.nodeId = nodeId;
        this.listener = listener;
    }

    public void registerIfNeeded() {

        // With an empty node id no listener is added; unregister does not make this check and
        // always calls removeListener.
        if (TextUtils.isEmpty(nodeId)) {
            return;
        }

        WearableManager.getInstance(context).getDataManager()
                .addListener("battery", this);

    }

    public void unregister() {

        WearableManager.getInstance(context).getDataManager()
                .removeListener("battery", this);

    }

    /**
     * With updateFirst true the cache is skipped and a new request is sent. Otherwise the cached
     * item is used, and a request is sent only if nothing is cached or the item is two minutes old.
     */
    public void refresh(final boolean updateFirst) {

        Uri uri = new Uri.Builder().scheme("wear").authority(nodeId).path(BatteryPaths.sippersPath).build();

        DataManager dataManager = WearableManager.getInstance(context).getDataManager();

        if (updateFirst) {
            requestBattery();
        } else {
            dataManager.getDataItemAsync(uri, new DataResultCallback<DataItem>() {
                @Override public void onResult(
                        ResultSupplier<DataItem> supplier) {
                    try {
                        // Runs on whatever thread the DataManager calls back on; a RemoteException
                        // or WearableException from get() is reported as a request failure.
                        DataItem dataItem = supplier.get();

                        if (dataItem != null) {
                            Logger.logError("battery", "BatteryStore dataItem:" + dataItem.getUri());
                            DataMapItem dataItemMap = DataMapItem.fromDataItem(dataItem);
                            long time = dataItemMap.getDataMap().getLong("timestamp");

                            // The age test uses the absolute difference, so a timestamp more than
                            // two minutes in the future also triggers a new request; e.g. an item
                            // stamped 119,999 ms ago is reused, and one stamped 120,000 ms ago is
                            // not.
                            if (Math.abs(System.currentTimeMillis() - time) >= 120 * 1000) {
                                requestBattery();
                            } else {
                                // The cached item is delivered from doInBackground, so here
                                // onDataReceived runs on an AsyncTask worker thread rather than on
                                // the thread that called refresh.
                                new AsyncTask<Object, Object, Object>() {
                                    @Override protected Object doInBackground(Object... params) {

                                        if (listener != null) {
                                            listener.onDataReceived(dataItem);
                                        }
                                        return null;
                                    }
                                }.execute(new Object());
                            }

                        } else {

                            requestBattery();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        dispatchFailure();
                    } catch (WearableException e) {
                        e.printStackTrace();
                        dispatchFailure();
                    }
                }
            });
        }
    }

    /**
     * Overwrites requestId with the saved value, so call it before refresh or requestBattery; a
     * reply arriving after recreation can then still clear the restored marker.
     */
    public void restoreState(Bundle savedStates) {

        if (savedStates != null) {

            if (savedStates.containsKey(BATTERY_REQUEST_ID)) {
                requestId = savedStates.getLong(BATTERY_REQUEST_ID);
            }

        }

    }

    @Override public void onDataItemAdded(DataItem dataItem) {
        // Only the path is compared, not the node in the item's Uri, so a sippers item from any
        // node is accepted.
        if (TextUtils.equals(dataItem.getUri().getPath(), BatteryPaths.sippersPath)) {
            Logger.logError("battery", "get dataItem for battery");
            Logger.logError("battery", "item Uri :" + dataItem.getUri());

            DataMapItem dataItemMap = DataMapItem.fromDataItem(dataItem);
            DataMap dataMap = dataItemMap.getDataMap();

            // The pending marker is cleared only when the item carries the same request_id; items
            // without it, or with another id, leave the request pending, yet the listener is still
            // notified below.
            if (requestId != null) {

                if (dataMap.containsKey("request_id") && dataMap.getLong("request_id") == requestId) {
                    requestId = null;
                }

            }

            if (listener != null) {
                listener.onDataReceived(dataItem);
            }

        }

    }

    @Override public void onDataItemDeleted(DataItem dataItem) {

    }

    /**
     * Bundle key shared by saveState and restoreState.
     */
    private static final String BATTERY_REQUEST_ID = "BatteryStore.request_id";

    public void saveState(Bundle saveStates) {

        // Nothing is written when no request is pending, so restoreState then leaves requestId as
        // it is.
        if (requestId != null) {
            saveStates.putLong(BATTERY_REQUEST_ID, requestId);
        }

    }

    private void dispatchFailure() {
        // Clearing the marker first lets the next requestBattery send again.
        requestId = null;

        if (listener != null) {

            // Posting through the handler moves onRequestFailed onto the handler's thread,
            // whichever thread the failure came from.
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }

    }

    public void requestBattery() {

        // One request at a time: while requestId is set, calls return without sending anything or
        // notifying the listener.
        if (requestId == null) {
            // Set before the node check, so an empty node id still goes through dispatchFailure,
            // which clears it again and reports onRequestFailed.
            requestId = System.currentTimeMillis();

            if (!TextUtils.isEmpty(nodeId)) {

                if (listener != null) {
                    listener.onRequestStarted();
                }

                DataMap request = new DataMap();
                request.putLong("request_id", requestId);

                WearableManager.getInstance(context).getMessageManager().sendRequest(nodeId, BatteryPaths.refreshPath, request.toByteArray(), new ReplyCallback<byte[]>() {
                    @Override public void onResult(TaskResult<byte[]> result) {

                        // A successful send does not clear requestId; that waits for the matching
                        // data item in onDataItemAdded.
                        if (!result.isSuccess()) {
                            dispatchFailure();
                        }
                        Logger.logError("battery", "success:" + result.isSuccess());
                    }
                });
            } else {
                dispatchFailure();
            }

        }
    }

}
