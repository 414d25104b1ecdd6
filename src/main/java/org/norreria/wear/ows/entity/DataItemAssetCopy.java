/*
 * Keeps an asset's id and data key, read once from another DataItemAsset in the constructor, so
 * later reads never go back to the source; snapshot and freeze return this object.
 */
package org.norreria.wear.ows.entity;

import org.norreria.wear.ows.DataItemAsset;

public class DataItemAssetCopy implements DataItemAsset {

    private final String assetId;
    private final String assetKey;

    public DataItemAssetCopy(DataItemAsset asset) {
        this.assetId = asset.getId();
        this.assetKey = asset.getDataKey();
    }

    @Override public String getId() {
        return assetId;
    }

    @Override public String getDataKey() {
        return assetKey;
    }

    public DataItemAsset snapshot() {
        return this;
    }

    @Override public DataItemAsset freeze() {
        return snapshot();
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DataItemAssetEntity[");
        sb.append("@");
        sb.append(Integer.toHexString(hashCode()));
        if (assetId == null) {
            sb.append(",noid");
        } else {
            sb.append(",");
            sb.append(assetId);
        }
        sb.append(", key=");
        sb.append(assetKey);
        sb.append("]");
        return sb.toString();
    }
}
