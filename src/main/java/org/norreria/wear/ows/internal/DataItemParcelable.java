/*
 * Carries a data item across a Parcel in the safe-parcel format: a URI, a raw byte payload and a
 * map of named assets, each stored under a field id. CREATOR reads ids 1 to 4 into locals and
 * passes them to the package-private constructor, which unpacks the asset Bundle into a map.
 * writeToParcel goes through writeFields, which repacks that map into a Bundle with assetsToBundle
 * and writes the same ids. The URI and asset map are fixed once built, and freeze hands back this
 * same object.
 */
package org.norreria.wear.ows.internal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataItemAsset;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class DataItemParcelable implements DataItem, SafeParcelable {
    public static final Parcelable.Creator<DataItemParcelable> CREATOR = new Parcelable
            .Creator<DataItemParcelable>() {
        @Override
        public DataItemParcelable createFromParcel(Parcel parcel) {
            // The returned end position bounds the loop below; every field read has to stay inside
            // it.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            Bundle bundle = null;
            int version = 0;
            Uri uri = null;
            byte[] data = null;
            // Read fields by id up to the object's end; unknown ids are skipped
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        version = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                        break;
                    case 3:
                        bundle = SafeParcelReader.createBundle(parcel, header);
                        break;
                    case 4:
                        data = SafeParcelReader.createByteArray(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // The loop stops once the position reaches or passes end, so anything other than an
            // exact match means a field was read past the object's declared size; that raises
            // ParseException instead of returning a half-read item.
            if (parcel.dataPosition() == end) {
                return new DataItemParcelable(version, uri, bundle, data);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        // Plain array factory; newArray just forwards here.
        public DataItemParcelable[] createArray(int size) {
            return new DataItemParcelable[size];
        }

        @Override
        public DataItemParcelable[] newArray(int size) {
            return createArray(size);
        }
    };
    /**
     * Written back unchanged as field 1, so a round trip keeps whatever version the parcel
     * carried.
     */
    final int version;
    private final Uri uri;
    /**
     * Filled with DataItemAssetParcelable values by the constructor; getAssets returns this map
     * itself, so a caller's changes show up in the next write.
     */
    private final Map<String, DataItemAsset> assets;
    private byte[] data;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        writeFields(parcel, flags);
    }

    /**
     * Each Bundle entry is cast to DataItemAssetParcelable, so an entry of any other Parcelable
     * type fails with ClassCastException here; an empty Bundle gives an empty map.
     */
    DataItemParcelable(int version, Uri uri, Bundle assets, byte[] data) {
        this.version = version;
        this.uri = uri;
        HashMap<String, DataItemAsset> hashMap = new HashMap<>();
        // Set before the keys are read so the Bundle's entries can be unparcelled into
        // DataItemAssetParcelable.
        assets.setClassLoader(DataItemAssetParcelable.class.getClassLoader());
        for (String key : assets.keySet()) {
            DataItemAssetParcelable dataItemAssetParcelable = (DataItemAssetParcelable) assets.getParcelable(key);
            hashMap.put(key, dataItemAssetParcelable);
        }
        this.assets = hashMap;
        this.data = data;
    }

    /**
     * Ids 1 to 4 here must match the cases in CREATOR; the header is begun before and finished
     * after the fields so the reader's end check has a bound to compare against.
     */
    private void writeFields(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeParcelable(parcel, 2, getUri(), flags, false);
        SafeParcelWriter.writeBundle(parcel, 3, assetsToBundle(), false);
        SafeParcelWriter.writeByteArray(parcel, 4, getData(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public Map<String, DataItemAsset> getAssets() {
        return assets;
    }

    /**
     * Yields this very instance, so the frozen item shares its asset map and byte array with the
     * original.
     */
    @Override
    public DataItem freeze() {
        return asDataItem();
    }

    /**
     * Builds a new Bundle on each call and wraps every asset in a new DataItemAssetParcelable; an
     * empty map gives an empty Bundle, which the constructor reads back as an empty map.
     */
    public Bundle assetsToBundle() {
        Bundle bundle = new Bundle();
        bundle.setClassLoader(DataItemAssetParcelable.class.getClassLoader());
        for (Map.Entry<String, DataItemAsset> entry : assets.entrySet()) {
            DataItemAssetParcelable dataItemAssetParcelable = new DataItemAssetParcelable(entry.getValue());
            bundle.putParcelable(entry.getKey(), dataItemAssetParcelable);
        }
        return bundle;
    }


    public DataItem asDataItem() {
        return this;
    }
}
