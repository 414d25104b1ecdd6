/*
 * Adapts typed response callbacks into single-use ResultCallback deliveries. Each nested class
 * overrides one response method of WearableCallback, builds a result object from the response's
 * status code and payload, and passes it to doResult. The shared base holds the listener and
 * clears it after the first delivery. The put-data adapter also cancels a caller-supplied list of
 * FutureTasks when the put reports a nonzero status, and one subclass discards its status
 * entirely.
 */
package com.baidu.wear.bws.internal;

import android.os.RemoteException;

import com.baidu.wear.bws.ConnectedNode;
import com.baidu.wear.bws.DataApi;
import com.baidu.wear.bws.DataItemBuffer;
import com.baidu.wear.bws.MessageApi.SendMessageResult;
import com.baidu.wear.bws.NodeApi.GetConnectedNodesResult;
import com.baidu.wear.bws.NodeApi.GetLocalNodeResult;
import com.baidu.wear.bws.common.Status;
import com.baidu.wear.bws.common.data.DataHolder;
import com.baidu.wear.bws.config.ConfigApi.GetConfigsResult;
import com.baidu.wear.bws.config.ConfigApiImpl.GetConfigsResponseResult;
import com.baidu.wear.bws.internal.DataApiImpl.DataItemResult;
import com.baidu.wear.bws.internal.DataApiImpl.DeleteDataItemsResult;
import com.baidu.wear.bws.internal.DataApiImpl.FdForAssetResult;
import com.baidu.wear.bws.internal.MessageApiImpl.SendMessageResultImpl;
import com.baidu.wear.bws.internal.NodeApiImpl.ConnectedNodesResult;
import com.baidu.wear.bws.internal.NodeApiImpl.LocalNodeResult;
import com.baidu.wear.bws.internal.ResultCallbacks.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public final class WearableCallbackManager {
    /**
     * Typed base for the adapters. A subclass supplies the response-to-result conversion and
     * funnels it through doResult, so the only-once rule lives in a single place.
     */
    static abstract class WearableCallbackBase<T> extends WearableCallback {
        /**
         * Stays null either when no listener was given or after a result has gone out. doResult
         * checks it before calling, so both cases are no-ops.
         */
        private ResultCallback<T> mCallback;

        public WearableCallbackBase(ResultCallback<T> callback) {
            this.mCallback = callback;
        }

        // Delivers the result only once; later calls are ignored.
        public void doResult(T t) {
            if (mCallback != null) {
                mCallback.onResult(t);
                // Cleared only after onResult returns. If onResult throws, the field is still set,
                // and a later response would be delivered again.
                mCallback = null;
            }
        }
    }

    /**
     * Status needs no wrapping, so onCallback passes it straight to the listener.
     */
    static final class Callback extends WearableCallbackBase<Status> {
        public Callback(ResultCallback<Status> callback) {
            super(callback);
        }

        @Override
        public void onCallback(Status status) throws RemoteException {
            this.doResult(status);
        }
    }

    static final class GetConfigsCallback extends WearableCallbackBase<GetConfigsResult> {
        public GetConfigsCallback(ResultCallback<GetConfigsResult> callback) {
            super(callback);
        }

        @Override
        public void onGetConfigsResponse(GetConfigsResponse response)
                throws RemoteException {
            // The raw status code becomes a Status object, and the configs from the response are
            // handed over unchanged.
            this.doResult(new GetConfigsResponseResult(new Status(response.statusCode), response.configs));
        }
    }

    static final class SendMessageCallback extends WearableCallbackBase<SendMessageResult> {
        public SendMessageCallback(ResultCallback<SendMessageResult> callback) {
            super(callback);
        }

        @Override
        public void onSendMessageResponse(SendMessageResponse response) {
            // The request id travels with the status so the listener can tell which send this
            // result belongs to.
            this.doResult(new SendMessageResultImpl(new Status(response.statusCode), response.requestId));
        }
    }

    static final class PutDataCallback extends WearableCallbackBase<DataApi.DataItemResult> {
        /**
         * Caller-owned tasks tied to this put. They are only touched on failure.
         */
        private final List<FutureTask<Boolean>> mTaskList;

        public PutDataCallback(ResultCallback<DataApi.DataItemResult> callback,
                final List<FutureTask<Boolean>> taskList) {
            super(callback);
            this.mTaskList = taskList;
        }

        @Override
        public void onPutDataResponse(PutDataResponse response) {
            // The listener hears the result first, and cancellation happens only afterwards.
            this.doResult(new DataItemResult(new Status(response.statusCode), response.dataItem));
            // Any nonzero code counts as failure. A code of 0 leaves every task running; any other
            // code cancels each one.
            if (response.statusCode != 0) {
                for (FutureTask<Boolean> task : mTaskList) {
                    // cancel(true) interrupts a task that is already running. Tasks that have
                    // already finished are left as they were.
                    task.cancel(true);
                }
            }
        }
    }

    static final class DeleteDataItemsCallback
            extends WearableCallbackBase<DataApi.DeleteDataItemsResult> {
        public DeleteDataItemsCallback(ResultCallback<DataApi.DeleteDataItemsResult> callback) {
            super(callback);
        }

        @Override
        public void onDeleteDataItemsResponse(DeleteDataItemsResponse response) {
            // The result carries how many items were deleted, alongside the status.
            this.doResult(new DeleteDataItemsResult(new Status(response.statusCode), response.deletedCount));
        }
    }

    static final class GetDataItemCallback extends WearableCallbackBase<DataApi.DataItemResult> {
        public GetDataItemCallback(ResultCallback<DataApi.DataItemResult> callback) {
            super(callback);
        }

        @Override
        public void onGetDataItemResponse(GetDataItemResponse response) {
            this.doResult(new DataItemResult(new Status(response.statusCode), response.dataItem));
        }
    }

    static final class GetDataItemsCallback extends WearableCallbackBase<DataItemBuffer> {
        public GetDataItemsCallback(ResultCallback<DataItemBuffer> callback) {
            super(callback);
        }

        @Override
        public void onGetDataItemsResponse(DataHolder dataHolder) {
            // No separate status is built here; the holder is wrapped directly into a buffer for
            // the listener.
            this.doResult(new DataItemBuffer(dataHolder));
        }
    }

    static final class GetFdForAssetCallback
            extends WearableCallbackBase<DataApi.FdForAssetResult> {
        public GetFdForAssetCallback(ResultCallback<DataApi.FdForAssetResult> callback) {
            super(callback);
        }

        @Override
        public void onGetFdForAssetResponse(GetFdForAssetResponse response) {
            this.doResult(new FdForAssetResult(new Status(response.statusCode), response.fileDescriptor));
        }
    }

    static final class GetConnectedNodesCallback
            extends WearableCallbackBase<GetConnectedNodesResult> {
        public GetConnectedNodesCallback(ResultCallback<GetConnectedNodesResult> callback) {
            super(callback);
        }

        @Override
        public void onGetConnectedNodesResponse(GetConnectedNodesResponse response) {
            final List<ConnectedNode> nodesList = new ArrayList<ConnectedNode>();
            // Copies the nodes into a fresh list, so later changes to response.nodes do not alter
            // the delivered result. addAll throws if response.nodes is null.
            nodesList.addAll(response.nodes);
            this.doResult(new ConnectedNodesResult(new Status(response.statusCode), nodesList));
        }
    }

    static final class GetLocalNodeCallback extends WearableCallbackBase<GetLocalNodeResult> {
        public GetLocalNodeCallback(ResultCallback<GetLocalNodeResult> callback) {
            super(callback);
        }

        @Override
        public void onGetLocalNodeResponse(GetLocalNodeResponse response) {
            // A single node is returned here, unlike the list produced by the connected-nodes
            // adapter.
            this.doResult(new LocalNodeResult(new Status(response.statusCode), response.node));
        }
    }

    /**
     * Has no ResultCallback, so a status arriving here goes nowhere.
     */
    static final class WearableCallbackOnCallback extends WearableCallback {
        @Override
        public void onCallback(Status status) {

        }
    }
}
