/*
 * Value object naming one image asset by data item URI, the asset's key in that item's data map,
 * and a version number.
 */
package com.baidu.wear.app.glide;

import android.net.Uri;

/**
 * 这里其实是包装了一下DataItem url<br>
 */
public class OwsAssetBitmapModel {
    public Uri itemUri;
    public String mapKey;
    public int versionCode;

    public OwsAssetBitmapModel(Uri itemUri, String mapKey, int versionCode) {
        this.itemUri = itemUri;
        this.mapKey = mapKey;
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("uri = ").append(itemUri.toString()).append(", mapkey = ").append(mapKey).append(", versionCode = ")
                .append(versionCode);
        return sb.toString();
    }

    /**
     * Used as the Glide cache key. For a URI printing as u, key icon and version 3 the result is
     * u_icon__3, so a new versionCode gives a new key.
     */
    public String getModelKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(itemUri).append("_").append(mapKey).append("_").append("_").append(versionCode);
        return sb.toString();
    }
}
