package org.norreria.wear.ows;

import org.norreria.wear.ows.common.data.Freezable;

/**
 * The asset in a data item.
 *
 * @see DataItem#getAssets()
 */
public interface DataItemAsset extends Freezable<DataItemAsset> {
    /**
     * Returns the data item key of this asset.
     *
     * @return the key of this asset.
     */
    String getDataKey();

    /**
     * The asset Id.
     * @return asset id.
     */
    String getId();
}
