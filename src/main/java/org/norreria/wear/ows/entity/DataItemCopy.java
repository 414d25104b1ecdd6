/*
 * Builds a data item whose fields are read once, at construction, from another item, with every
 * asset frozen. Later reads of the copy never touch the source item.
 */
package org.norreria.wear.ows.entity;

import android.net.Uri;
import java.util.HashMap;
import java.util.Map;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataItemAsset;

/**
 * A data item copied out of its buffer, so it stays readable after the buffer is released.
 */
public class DataItemCopy implements DataItem {
    private final Uri uri;
    private final byte[] data;
    private final Map<String, DataItemAsset> assets;

    public DataItemCopy(DataItem item) {
        this.uri = item.getUri();
        this.data = item.getData();
        this.assets = new HashMap<String, DataItemAsset>();
        // Each asset is frozen into a new map, so the copy holds no asset that still depends on
        // the source's buffer.
        for (Map.Entry<String, DataItemAsset> entry : item.getAssets().entrySet()) {
            assets.put(entry.getKey(), entry.getValue().freeze());
        }
    }

    @Override public Uri getUri() {
        return uri;
    }

    @Override public byte[] getData() {
        return data;
    }

    @Override public Map<String, DataItemAsset> getAssets() {
        return assets;
    }

    /**
     * The item is already detached, so freezing it again returns the same object rather than
     * making another copy.
     */
    @Override public DataItem freeze() {
        return this;
    }
}
