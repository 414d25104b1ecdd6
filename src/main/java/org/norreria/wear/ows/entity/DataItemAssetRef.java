/*
 * Reads an asset's id and data key from the asset_id and asset_key columns of one holder row on
 * each call; snapshot and freeze copy both values into a DataItemAssetCopy.
 */
package org.norreria.wear.ows.entity;

import org.norreria.wear.ows.DataItemAsset;
import org.norreria.wear.ows.common.data.DataHolder;
import org.norreria.wear.ows.common.data.DataRow;

public class DataItemAssetRef extends DataRow implements DataItemAsset {
    public DataItemAssetRef(DataHolder holder, int rowNum) {
        super(holder, rowNum);
    }

    @Override public String getId() {
        return getString("asset_id");
    }

    @Override public String getDataKey() {
        return getString("asset_key");
    }

    public DataItemAsset snapshot() {
        return new DataItemAssetCopy(this);
    }

    @Override public DataItemAsset freeze() {
        return snapshot();
    }
}
