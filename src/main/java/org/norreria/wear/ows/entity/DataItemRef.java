/*
 * Presents one holder row as a DataItem, reading the path and data columns on each call and
 * parsing the path into a Uri; freeze and snapshot copy it into a DataItemCopy.
 */
package org.norreria.wear.ows.entity;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataItemAsset;
import org.norreria.wear.ows.common.data.DataHolder;
import org.norreria.wear.ows.common.data.DataRow;

public final class DataItemRef extends DataRow implements DataItem {
    private final int count;

    public DataItemRef(DataHolder holder, int rowNum, int count) {
        super(holder, rowNum);
        this.count = count;
    }

    @Override public Uri getUri() {
        return Uri.parse(getString("path"));
    }

    @Override public byte[] getData() {
        return getByteArray("data");
    }

    /**
     * Treats count consecutive rows, starting at this item's own row, as assets keyed by data key:
     * with rowIndex 4 and count 3, rows 4, 5 and 6 are read. Rows with a null key are skipped, and
     * for a repeated key the later row wins.
     */
    @Override public Map<String, DataItemAsset> getAssets() {
        Map<String, DataItemAsset> result = new HashMap<String, DataItemAsset>(count);
        for (int i = 0; i < count; i++) {
            int assetIndex = rowIndex + i;
            DataItemAsset asset = new DataItemAssetRef(dataHolder, assetIndex);
            if (asset.getDataKey() != null) {
                result.put(asset.getDataKey(), asset);
            }
        }
        return result;
    }

    @Override public DataItem freeze() {
        return snapshot();
    }

    public DataItem snapshot() {
        return new DataItemCopy(this);
    }
}
