package org.norreria.wear.ows;

import android.net.Uri;

/**
 * Builds a {@link PutDataRequest} from a {@link DataMap}: the map becomes the item's bytes and its
 * assets, nested maps' too, the item's assets.
 */
public class PutDataMapRequest {
    private final PutDataRequest request;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(PutDataRequest request) {
        this.request = request;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(PutDataRequest.create(path));
    }

    public static PutDataMapRequest createFromUri(Uri uri) {
        return new PutDataMapRequest(PutDataRequest.createFromUri(uri));
    }

    public static PutDataMapRequest createFromDataMapItem(DataMapItem item) {
        PutDataMapRequest request = createFromUri(item.getUri());
        request.dataMap.putAll(item.getDataMap());
        return request;
    }

    public Uri getUri() {
        return request.getUri();
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        putAssets("", dataMap);
        request.setData(dataMap.toByteArray());
        return request;
    }

    /** Assets anywhere in the map travel with the item, under their path of keys ("a/b/key"). */
    private void putAssets(String prefix, DataMap map) {
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Asset) {
                request.putAsset(prefix + key, (Asset) value);
            } else if (value instanceof DataMap) {
                putAssets(prefix + key + "/", (DataMap) value);
            }
        }
    }
}
