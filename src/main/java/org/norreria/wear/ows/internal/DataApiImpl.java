/*
 * Implements the data operations as remote calls queued on an ApiClient. Each method wraps one
 * ServiceClient call in an anonymous ApiOperation. Its callService passes the operation itself as
 * the reply target, and its createFailedResult turns a failure Status into a result of the right
 * type with empty or null content. getDataItem and deleteDataItems forward to their ForUri
 * variants with 0 as the last argument. The three static result classes hold what the
 * CallbackHolders callbacks or the failure paths build.
 */
package org.norreria.wear.ows.internal;

import android.database.CursorWindow;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.IOException;
import java.io.InputStream;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataApi;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataItemBuffer;
import org.norreria.wear.ows.PutDataRequest;
import org.norreria.wear.ows.ApiClient;
import org.norreria.wear.ows.common.ApiCallbacks;
import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Result;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.DataHolder;

/**
 * Each call queues one ApiOperation on the ApiClient. deliverResult casts the callback it
 * receives to ServiceClient and makes the remote call from there, so that callback must be a
 * ServiceClient or a ClassCastException follows.
 */
public final class DataApiImpl implements DataApi {

    /**
     * The asset must be non-null, refer to a stored asset by its digest and carry no inline data. Any violation throws
     * IllegalArgumentException to the caller at once, before anything is queued.
     */
    private void validateAsset(final Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("asset is null");
        }
        // Asset checks run in order: null first, then inline data, then digest. The last two share
        // the message "invalid asset", so the text alone does not tell inline bytes from a missing
        // digest.
        if (asset.getData() != null) {
            throw new IllegalArgumentException("invalid asset");
        }
        if (asset.getDigest() == null) {
            throw new IllegalArgumentException("invalid asset");
        }
    }


    @Override
    public PendingResult<DataItemBuffer> getDataItems(final ApiClient wearClient) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                serviceClient.getDataItems(this);
            }

            @Override
            public Result createFailedResult(final Status status) {
                // Delegates so that the failure path and resultFromStatus build the same empty
                // buffer.
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public DataItemBuffer resultFromStatus(final Status status) {
                // With no columns and no cursor windows, the buffer holds no items and only
                // carries the status code; for example, a status code of 13 yields an empty
                // DataItemBuffer whose holder records 13.
                final DataHolder dataHolder = new DataHolder(new String[0], new CursorWindow[0], status.getStatusCode(), null);
                return new DataItemBuffer(dataHolder);
            }
        });
    }

    @Override
    public PendingResult<DataItemBuffer> getDataItem(final ApiClient wearClient, final Uri uri) {
        // Same request as getDataItemsForUri with n fixed at 0.
        return this.getDataItemsForUri(wearClient, uri, 0);
    }

    public PendingResult<DataItemBuffer> getDataItemsForUri(final ApiClient wearClient, final Uri uri, final int n) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                // uri and n are captured from the enclosing call and sent unchanged.
                serviceClient.getDataItemsForUri(this, uri, n);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public DataItemBuffer resultFromStatus(final Status status) {
                final DataHolder dataHolder = new DataHolder(new String[0], new CursorWindow[0], status.getStatusCode(), null);
                return new DataItemBuffer(dataHolder);
            }
        });
    }

    @Override
    public PendingResult<FdForAssetResult> getFdForAsset(final ApiClient wearClient, final Asset asset) {
        this.validateAsset(asset);
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                serviceClient.getFdForAsset(this, asset);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public FdForAssetResult resultFromStatus(final Status status) {
                // The failure result has no descriptor, so its fd field is null.
                return new AssetFdResult(status, null);
            }
        });
    }

    @Override
    public PendingResult<DataApi.DataItemResult> putDataItem(final ApiClient wearClient, final PutDataRequest putDataRequest) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                serviceClient.putDataItem(this, putDataRequest);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public DataApi.DataItemResult resultFromStatus(final Status status) {
                // A failed put carries only the status, and its getDataItem returns null.
                return new DataItemResult(status, null);
            }
        });
    }

    @Override
    public PendingResult<DeleteDataItemsResult> deleteDataItems(final ApiClient wearClient, final Uri uri) {
        // Same request as deleteDataItemsForUri with n fixed at 0.
        return this.deleteDataItemsForUri(wearClient, uri, 0);
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItemsForUri(final ApiClient wearClient, final Uri uri, final int n) {
        return wearClient.enqueue(new ApiOperation(wearClient) {
            protected void callService(final ServiceClient serviceClient) throws RemoteException {
                serviceClient.deleteDataItemsForUri(this, uri, n);
            }

            @Override
            public Result createFailedResult(final Status status) {
                return resultFromStatus(status);
            }

            @Override
            protected void deliverResult(final ApiCallbacks.Callback callback) throws RemoteException {
                callService((ServiceClient) callback);
            }

            public DeleteDataItemsResult resultFromStatus(final Status status) {
                // A failed delete reports a deleted count of 0.
                return new DeleteResult(status, 0);
            }
        });
    }

    /**
     * FdForAssetCallback builds this with the service's descriptor, and the failure path builds it
     * with a null one.
     */
    public static class AssetFdResult implements FdForAssetResult {
        private final ParcelFileDescriptor fd;
        private final Status status;

        public AssetFdResult(final Status status, final ParcelFileDescriptor fd) {
            this.status = status;
            this.fd = fd;
        }

        @Override
        public InputStream getInputStream() {
            // Each call wraps the same descriptor in a new AutoCloseInputStream, which closes the
            // descriptor when the stream is closed.
            return new ParcelFileDescriptor.AutoCloseInputStream(fd);
        }

        @Override
        public Status getStatus() {
            return this.status;
        }

        @Override
        public void release() {
            // Only IOException is caught and it is ignored, so release reports nothing to its
            // caller.
            try {
                fd.close();
            } catch (final IOException ex) {
            }
        }
    }

    /**
     * deletedCount is fixed at construction: DeleteDataItemsCallback passes the service's count,
     * and the failure path passes 0.
     */
    public static class DeleteResult implements DeleteDataItemsResult {
        private final int deletedCount;
        private final Status status;

        public DeleteResult(final Status status, final int deletedCount) {
            this.status = status;
            this.deletedCount = deletedCount;
        }

        @Override
        public Status getStatus() {
            return this.status;
        }
    }

    /**
     * The class shares its simple name with the interface it implements, so the interface is
     * written with its full package path.
     */
    public static class DataItemResult implements org.norreria.wear.ows.DataApi.DataItemResult {
        private final DataItem dataItem;
        private final Status status;

        /**
         * dataItem is null on the failure path; otherwise it is whatever the put or get response
         * carried.
         */
        public DataItemResult(final Status status, final DataItem dataItem) {
            this.status = status;
            this.dataItem = dataItem;
        }

        @Override
        public DataItem getDataItem() {
            return this.dataItem;
        }

        @Override
        public Status getStatus() {
            return this.status;
        }
    }
}
