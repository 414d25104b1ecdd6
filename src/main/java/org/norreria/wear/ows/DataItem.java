package org.norreria.wear.ows;

import android.net.Uri;

import java.util.Map;

import org.norreria.wear.ows.common.data.Freezable;

/**
 * A data item, set and read through the {@link DataApi} API.
 */
public interface DataItem extends Freezable<DataItem> {
    /**
     * Returns the assets in this data item, as a map from asset key to
     * asset.
     *
     * @return the assets contained in this data item
     */
    Map<String, DataItemAsset> getAssets();

    /**
     * Returns the data represented by this item.
     *
     * @return a byte array of the data represented by this item.
     */
    byte[] getData();

    /**
     * Returns this data item's URI.
     *
     * @return this data item's URI
     */
    Uri getUri();
}
