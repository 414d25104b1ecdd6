/*
 * Adapts each remote response to the result type a pending call waits for. All the classes here
 * except VoidResponseCallback extend BaseResultCallback. Each picks the one response method it
 * expects from ResponseCallbackStub, builds a result object from the response fields and passes it
 * to setResult, which completes the TaskCompleter at most once. Any other response method still
 * throws the ResponseCallbackStub default. VoidResponseCallback has no completer: it accepts a
 * status and discards it.
 */
package org.norreria.wear.ows.internal;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.norreria.wear.ows.DataApi;
import org.norreria.wear.ows.DataItemBuffer;
import org.norreria.wear.ows.MessageApi;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.extension.ConfigApi.CloudSyncSettingResult;
import org.norreria.wear.ows.connection.ConnectionApi.GetConfigurationsResult;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.DataHolder;
import org.norreria.wear.ows.common.tasks.TaskCompleter;

public final class CallbackHolders {

    /**
     * Turns a SendMessageResponse into a MessageApi.SendMessageResult.
     */
    static final class SendMessageCallback extends BaseResultCallback<MessageApi.SendMessageResult> {
        public SendMessageCallback(
                TaskCompleter<MessageApi.SendMessageResult> sendCallback) {
            super(sendCallback);
        }

        @Override
        public void onSendMessage(SendMessageResponse response) {
            // The Status code comes from response.requestId and the result's request id from
            // response.flags, so MessageApiImpl.SendMessageResult.getRequestId returns the flags
            // value for a reply delivered here.
            setResult(new MessageApiImpl.SendMessageResult(new Status(response.requestId), response.flags));
        }
    }

    static final class ConfigsCallback extends
            BaseResultCallback<GetConfigurationsResult> {
        public ConfigsCallback(TaskCompleter<GetConfigurationsResult> completer) {
            super(completer);
        }

        @Override
        public final void onGetConfigs(GetConfigsResponse response) throws RemoteException {
            // response.version becomes the status code, and the configurations are passed on as
            // received.
            setResult(new OwsClientImpl.ConnectionsResult(new Status(response.version), response.configurations));
        }
    }

    static final class CloudSyncSettingCallback extends BaseResultCallback<CloudSyncSettingResult> {
        public CloudSyncSettingCallback(TaskCompleter<CloudSyncSettingResult> completer) {
            super(completer);
        }

        @Override
        public void onGetCloudSyncSetting(GetCloudSyncSettingResponse response) throws RemoteException {
            // Unlike most callbacks here, the code goes through StatusConverter, so the Status
            // also carries the message StatusMessages has for response.version.
            setResult(new OwsClientImpl.StatusResult(StatusConverter.fromStatusCode(response.version), response.enabled));
        }
    }

    static final class DataItemCallback extends BaseResultCallback<DataApi.DataItemResult> {
        public DataItemCallback(
                TaskCompleter<DataApi.DataItemResult> callback) {
            super(callback);
        }

        @Override
        public void onGetDataItem(GetDataItemResponse response) {
            // Like CloudSyncSettingCallback, this goes through StatusConverter, so the status
            // carries message text along with response.version.
            setResult(
                    new DataApiImpl.DataItemResult(StatusConverter.fromStatusCode(response.version), response.dataItem));
        }
    }

    static final class PutDataCallback extends BaseResultCallback<DataApi.DataItemResult> {
        // 写入失败时需要取消的任务
        private final List<FutureTask<Boolean>> tasks;

        /**
         * The list is stored by reference, not copied, so tasks the caller adds to it after
         * construction are cancelled too.
         */
        public PutDataCallback(
                TaskCompleter<DataApi.DataItemResult> callback, List<FutureTask<Boolean>> tasks) {
            super(callback);
            this.tasks = tasks;
        }

        @Override
        public void onPutData(PutDataResponse response) {
            // response.requestId serves as the status code of the delivered result.
            setResult(new DataApiImpl.DataItemResult(
                    new Status(
                            response.requestId),
                    response.dataItem));
            // Completion happens first, and cancellation follows for any nonzero requestId. For
            // example, requestId 0 leaves every task alone, while 7 cancels each one. Because
            // cancel gets true, tasks that are already running are interrupted.
            if (response.requestId != 0) {
                for (FutureTask<Boolean> ft : tasks) {
                    ft.cancel(true);
                }
            }
        }
    }

    static final class ConnectedNodesCallback
            extends BaseResultCallback<NodeApi.ConnectedNodesResult> {
        public ConnectedNodesCallback(TaskCompleter<NodeApi.ConnectedNodesResult> completer) {
            super(completer);
        }

        @Override
        public final void onGetConnectedNodes(GetConnectedNodesResponse response) {
            // The nodes are copied into a fresh ArrayList, so the result does not share the
            // response's list. A null response.nodes would make addAll throw NullPointerException.
            List<Node> connectedNodes = new ArrayList<>();
            connectedNodes.addAll(response.nodes);
            setResult(new NodeApiImpl.ConnectedNodesResult(new Status(response.version), connectedNodes));
        }
    }

    static final class VoidResponseCallback extends ResponseCallbackStub {
        /**
         * Accepts a status reply and drops it, so a call that needs no result does not hit the
         * throwing default in ResponseCallbackStub.
         */
        @Override
        public void onStatus(Status status) {
        }
    }

    static final class DataHolderCallback extends
            BaseResultCallback<DataItemBuffer> {
        public DataHolderCallback(TaskCompleter<DataItemBuffer> completer) {
            super(completer);
        }

        @Override
        public void onDataChanged(DataHolder dataHolder) {
            // The holder is not closed here; it stays open inside the DataItemBuffer the caller
            // receives.
            setResult(new DataItemBuffer(dataHolder));
        }
    }

    static final class StatusCallback extends BaseResultCallback<Status> {
        public StatusCallback(TaskCompleter<Status> completer) {
            super(completer);
        }

        @Override
        public final void onStatus(Status status) throws RemoteException {
            // The status arrives ready-made and becomes the result without conversion.
            setResult(status);
        }
    }

    static final class FdForAssetCallback extends BaseResultCallback<DataApi.FdForAssetResult> {
        public FdForAssetCallback(
                TaskCompleter<DataApi.FdForAssetResult> callback) {
            super(callback);
        }

        @Override
        public void onGetFdForAsset(GetFdForAssetResponse response) {
            // response.version is the status code, and response.descriptor is the file descriptor
            // that AssetFdResult later reads and closes.
            setResult(new DataApiImpl.AssetFdResult(new Status(response.version), response.descriptor));
        }
    }

    static final class LocalNodeCallback extends BaseResultCallback<NodeApi.LocalNodeResult> {
        public LocalNodeCallback(TaskCompleter<NodeApi.LocalNodeResult> completer) {
            super(completer);
        }

        @Override
        public final void onGetLocalNode(GetLocalNodeResponse getLocalNodeResponse) {
            // response.version becomes the status code, and localNode is passed on as received.
            setResult(new NodeApiImpl.LocalNodeResult(new Status(getLocalNodeResponse.version), getLocalNodeResponse.localNode));
        }
    }

    static final class DeleteDataItemsCallback extends BaseResultCallback<DataApi.DeleteDataItemsResult> {
        public DeleteDataItemsCallback(
                TaskCompleter<DataApi.DeleteDataItemsResult> callback) {
            super(callback);
        }

        @Override
        public void onDeleteDataItems(DeleteDataItemsResponse response) {
            // Here the status code comes from response.statusCode rather than a version field, and
            // deletedCount is stored in the DeleteResult.
            setResult(new DataApiImpl.DeleteResult(new Status(response.statusCode), response.deletedCount));
        }
    }

    // Delivers a result once; later results are ignored.
    static abstract class BaseResultCallback< T> extends ResponseCallbackStub {
        /**
         * Becomes null after the first setResult, which is what turns later calls into no-ops. If
         * it was null from the start, nothing is ever completed.
         */
        private TaskCompleter<T> callback;

        public BaseResultCallback(TaskCompleter<T> callback) {
            this.callback = callback;
        }

        public void setResult(T t) {
            // Reading the field into a local makes the null check and the complete call use the
            // same reference.
            TaskCompleter<T> gmTaskCompleteSource = callback;
            if (gmTaskCompleteSource != null) {
                gmTaskCompleteSource.complete(t);
                callback = null;
            }
        }
    }

}
