/*
 * Holds one data item, made of a Uri, a map of named assets and an optional byte payload, and
 * moves it across a Parcel as four tagged fields. On the way out, toBundle turns the asset map
 * into a Bundle of DataItemAssetParcelable values. On the way in, the constructor used by CREATOR
 * walks that Bundle back into a HashMap. The payload is the only field that can change after
 * construction, through setData, and fromUri starts an item with an empty asset map and no
 * payload.
 */
package com.baidu.wear.bws.internal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.DataItem;
import com.baidu.wear.bws.DataItemAsset;
import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

import java.util.HashMap;
import java.util.Map;

public class DataItemParcelable implements DataItem, SafeParcelable {
    /**
     * Visible to the rest of the package. CREATOR stores whatever field 1 held, or 0 if that field
     * was absent.
     */
    final int version;

    private final Uri uri;
    private final Map<String, DataItemAsset> assets;
    /**
     * Not final because setData replaces it after construction. Items made by fromUri keep it null
     * until setData is called.
     */
    private byte[] data;

    @Override
    public Object getDataItem() {
        return asDataItem();
    }
    
    public static final Parcelable.Creator<DataItemParcelable> CREATOR
            = new Parcelable.Creator<DataItemParcelable>() {
        @Override
        public DataItemParcelable createFromParcel(Parcel parcel) {
            // Fields are read until the parcel reaches this position. Ids 1 to 4 match the order
            // writeFields uses, and any missing field keeps its null or 0 default.
            int headerEnd = SafeReader.readObjectHeader(parcel);
            int version = 0;
            Uri uri = null;
            Bundle assets = null;
            byte[] data = null;
            while (parcel.dataPosition() < headerEnd) {
                int fieldHeader = SafeReader.readFieldHeader(parcel);
                switch (SafeReader.getFieldId(fieldHeader)) {
                case 1:
                    version = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    uri = SafeReader.createParcelable(parcel, fieldHeader, Uri.CREATOR);
                    break;
                case 3:
                    assets = SafeReader.createBundle(parcel, fieldHeader);
                    break;
                case 4:
                    data = SafeReader.createByteArray(parcel, fieldHeader);
                    break;
                default:
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // Ending anywhere but exactly on this position means the field lengths disagree with
            // the object's extent, so the read fails with a ReadException.
            if (parcel.dataPosition() != headerEnd) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerEnd, parcel);
            }
            return new DataItemParcelable(version, uri, assets, data);
        }

        @Override
        public DataItemParcelable[] newArray(int size) {
            return new DataItemParcelable[size];
        }
    };

    /** Constructor for accessing from within the package. */
    DataItemParcelable(int version, Uri uri, Bundle assetBundle, byte[] data) {
        this.version = version;
        this.uri = uri;
        HashMap<String, DataItemAsset> assets = new HashMap<String, DataItemAsset>();
        // The Bundle needs this class loader to rebuild the DataItemAssetParcelable values it
        // carries; without it, getParcelable could not locate that class when unparcelling them.
        assetBundle.setClassLoader(DataItemAssetParcelable.class.getClassLoader());
        for (String key : assetBundle.keySet()) {
            // Each value is cast to DataItemAssetParcelable, which is the type toBundle puts in,
            // and the map keeps the Bundle's keys unchanged.
            assets.put(key, (DataItemAssetParcelable) assetBundle.getParcelable(key));
        }
        this.assets = assets;

        this.data = data;
    }

    private DataItemParcelable(Uri uri, Map<String, DataItemAsset> assets) {
        this.version = 1;
        this.uri = uri;
        this.assets = assets;
    }

    private DataItemParcelable(Uri uri) {
        // Each new item gets its own empty HashMap.
        this(uri, new HashMap<String, DataItemAsset>());
    }

    public static DataItemParcelable fromUri(Uri uri) {
        return new DataItemParcelable(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeFields(out, flags);
    }

    private void writeFields(Parcel parcel, int flags) {
        int headerEnd = SafeWriter.beginHeader(parcel);
        SafeWriter.writeInt(parcel, 1, version);
        SafeWriter.writeParcelable(parcel, 2, getUri(), flags, false);
        // The asset map is rebuilt as a new Bundle on every write, with one
        // DataItemAssetParcelable per entry; the package constructor turns it back into a map.
        SafeWriter.writeBundle(parcel, 3, toBundle(), false);
        SafeWriter.writeByteArray(parcel, 4, getData(), false);
        SafeWriter.finishHeader(parcel, headerEnd);
    }

    @Override
    public Map<String, DataItemAsset> getAssets() {
        // Returns the internal map itself, so entries a caller adds or removes show up in later
        // toBundle calls and parcel writes.
        return assets;
    }

    public Bundle toBundle() {
        Bundle assetBundle = new Bundle();
        assetBundle.setClassLoader(DataItemAssetParcelable.class.getClassLoader());
        for (Map.Entry<String, DataItemAsset> entry : assets.entrySet()) {
            // Wrapping each value copies only its id and data key, so any DataItemAsset
            // implementation can be stored while the Bundle holds a single parcelable type.
            assetBundle.putParcelable(entry.getKey(), new DataItemAssetParcelable(entry.getValue()));
        }
        return assetBundle;
    }

    public DataItem asDataItem() {
        return this;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public DataItem setData(byte[] data) {
        // Stores the array as given and returns this item, so the call can be chained.
        this.data = data;
        return this;
    }

}
