package org.norreria.wear.ows;

import android.net.Uri;

import java.io.InputStream;

import org.norreria.wear.ows.common.PendingResult;
import org.norreria.wear.ows.common.Releasable;
import org.norreria.wear.ows.common.Result;

/**
 * An interface for storing and retrieving data items, and reading
 * assets.
 */
public interface DataApi {
    /**
     * Retrieve the data items at the given URI.
     *
     * @param client the client to connect to the data service.
     * @param dataItemUri the URI of the data item.
     * @return pending result for the operation.
     */
    PendingResult<DataItemBuffer> getDataItem(ApiClient client, Uri dataItemUri);

    /**
     * Return all existing {@link DataItem}s.
     *
     * @param client the client to connect to the data service.
     * @return pending result for the operation.
     */
    PendingResult<DataItemBuffer> getDataItems(ApiClient client);

    /**
     * Replace the {@link DataItem} in the specified path with data in
     * {@code putDataRequest}.
     *
     * @param client the client to connect to the data service.
     * @param putDataRequest the put request object.
     * @return pending result for the operation.
     */
    PendingResult<DataItemResult> putDataItem(ApiClient client, PutDataRequest putDataRequest);

    /**
     * Fetch file descriptor for an {@link Asset}.
     *
     * @param client the client to connect to the data service.
     * @param asset the asset which the caller wants to read.
     * @return pending result for the operation
     */
    PendingResult<FdForAssetResult> getFdForAsset(ApiClient client, Asset asset);

    /**
     * Delete data items in the specified path.
     *
     * @param client the client to connect to the data service.
     * @param delDataURI the path of data item(s) to delete.
     * @return pending result for the operation
     */
    PendingResult<DeleteDataItemsResult> deleteDataItems(
            ApiClient client, Uri delDataURI);

    /**
     * Listens to changes of {@link DataItem}s.
     */
    interface DataListener {
        /**
         * Called when data items have changed.
         *
         * @param dataEvents dataEvents.
         */
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * Result for {@link #putDataItem}.
     */
    interface DataItemResult extends Result {
        /**
         * The data item.
         *
         * @return the data item.
         */
        DataItem getDataItem();
    }

    /**
     * Result for {@link #deleteDataItems}.
     */
    interface DeleteDataItemsResult extends Result {


    }

    /**
     * Result for {@link #getFdForAsset}, giving access to the asset data.
     */
    interface FdForAssetResult extends Releasable, Result {
        /**
         * Gets the stream with the asset data.
         *
         * @return the InputStream with the asset data.
         */
        InputStream getInputStream();
    }
}
