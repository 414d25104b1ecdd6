/*
 * Holds one data item to put: a URI whose path must begin with '/', an optional byte payload, and
 * assets by key. create builds a "wear"-scheme URI from a path, and both factories pass through
 * createFromUri's check. setData and putAsset fill the request and return it for chaining.
 * writeToParcel writes the URI, the bytes and then a Bundle of assets, and CREATOR reads them back
 * in that same order.
 */
package org.norreria.wear.ows;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.HashMap;
import java.util.Map;

/**
 * A data item to put: its path, its bytes and its assets by key.
 */
public class PutDataRequest implements Parcelable {
    public static final String WEAR_URI_SCHEME = "wear";

    public static final Parcelable.Creator<PutDataRequest> CREATOR = new Parcelable.Creator<PutDataRequest>() {
        @Override
        public PutDataRequest createFromParcel(Parcel parcel) {
            Uri uri = Uri.CREATOR.createFromParcel(parcel);
            PutDataRequest request = new PutDataRequest(uri);
            request.data = parcel.createByteArray();
            // The Asset class loader is passed so the Bundle can rebuild the Asset values it
            // holds.
            Bundle assets = parcel.readBundle(Asset.class.getClassLoader());
            for (String key : assets.keySet()) {
                request.assets.put(key, (Asset) assets.getParcelable(key));
            }
            return request;
        }

        @Override
        public PutDataRequest[] newArray(int size) {
            return new PutDataRequest[size];
        }
    };

    private final Uri uri;
    private byte[] data;
    private final Map<String, Asset> assets = new HashMap<String, Asset>();

    private PutDataRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataRequest create(String path) {
        return createFromUri(new Uri.Builder().scheme(WEAR_URI_SCHEME).path(path).build());
    }

    public static PutDataRequest createFromUri(Uri uri) {
        // A null URI, a URI with no path, or a path such as "photos" without the leading slash is
        // rejected here, before any request object exists.
        if (uri == null || uri.getPath() == null || !uri.getPath().startsWith("/")) {
            throw new IllegalArgumentException("A data item path must start with '/': " + uri);
        }
        return new PutDataRequest(uri);
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        if (key == null || asset == null) {
            throw new IllegalArgumentException("asset key and asset must not be null");
        }
        // A second asset under the same key replaces the first.
        assets.put(key, asset);
        return this;
    }

    public Asset getAsset(String key) {
        return assets.get(key);
    }

    public Map<String, Asset> getAssets() {
        // Callers get a copy, so changing the returned map leaves the request's own assets
        // unchanged.
        return new HashMap<String, Asset>(assets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        uri.writeToParcel(parcel, flags);
        // data is still null if setData was never called; toString reports that case as "null".
        parcel.writeByteArray(data);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Asset> entry : assets.entrySet()) {
            bundle.putParcelable(entry.getKey(), entry.getValue());
        }
        parcel.writeBundle(bundle);
    }

    @Override
    public String toString() {
        return "PutDataRequest[uri=" + uri + ", dataSz=" + (data == null ? "null" : data.length)
                + ", numAssets=" + assets.size() + "]";
    }
}
