/*
 * Turns a data item into a DataMap: the item's bytes are parsed into the map, or an empty map is
 * used when there are none. Each asset reference is then stored back under its key, walking nested
 * maps for keys like "a/b/key". fromDataItem is the only way in; it rejects null and builds from
 * item.freeze().
 */
package org.norreria.wear.ows;

import android.net.Uri;
import java.util.Map;

/**
 * A data item read as a {@link DataMap}, with its assets put back under their keys (in nested maps
 * for "a/b/key").
 */
public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(DataItem item) {
        this.uri = item.getUri();
        byte[] data = item.getData();
        this.dataMap = data != null ? DataMap.fromByteArray(data) : new DataMap();
        for (Map.Entry<String, DataItemAsset> entry : item.getAssets().entrySet()) {
            String[] keys = entry.getKey().split("/");
            DataMap target = dataMap;
            // For "a/b/key" this follows getDataMap("a"), then getDataMap("b"), and stops once a
            // lookup gives null, in which case the asset is not stored.
            for (int i = 0; target != null && i < keys.length - 1; i++) {
                target = target.getDataMap(keys[i]);
            }
            if (target != null) {
                target.putAsset(keys[keys.length - 1], Asset.createFromRef(entry.getValue().getId()));
            }
        }
    }

    public static DataMapItem fromDataItem(DataItem item) {
        if (item == null) {
            throw new IllegalStateException("provided dataItem is null");
        }
        return new DataMapItem(item.freeze());
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
