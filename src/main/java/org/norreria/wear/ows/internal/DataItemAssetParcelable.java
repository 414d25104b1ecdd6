/*
 * Carries a data item asset's id and data key across a Parcel as safe-parcel fields 2 and 3, with
 * a version number as field 1. The public constructor copies those values out of any
 * DataItemAsset, and CREATOR rebuilds one from a parcel. writeFields reads the values back through
 * getId and getDataKey, so what is written is exactly what those getters return. freeze returns
 * the same instance instead of a copy.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;

import org.norreria.wear.ows.DataItemAsset;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class DataItemAssetParcelable implements DataItemAsset, SafeParcelable {
    public static final Creator<DataItemAssetParcelable> CREATOR = new Creator<DataItemAssetParcelable>() {
        public DataItemAssetParcelable parseFromParcel(Parcel in) {
            // The local id holds field 1, the version, not the asset id. id2 holds the asset id
            // from field 2 and digest holds the data key from field 3, and each stays at its
            // default (0 or null) when its field is absent.
            int id = 0;

            int sz = SafeParcelReader.validateObjectHeader(in);
            String digest = null;
            String id2 = null;
            while (in.dataPosition() < sz) {
                int curPos = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(curPos)) {
                    case 1:
                        id = SafeParcelReader.readInt(in, curPos);
                        break;
                    case 2:
                        id2 = SafeParcelReader.readString(in, curPos);
                        break;
                    case 3:
                        digest = SafeParcelReader.readString(in, curPos);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, curPos);
                }
            }
            if (in.dataPosition() != sz) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + sz, in);
            }
            return new DataItemAssetParcelable(id, id2, digest);
        }

        public DataItemAssetParcelable[] newArrayOf(int size) {
            return new DataItemAssetParcelable[size];
        }

        @Override
        public DataItemAssetParcelable createFromParcel(Parcel in) {
            return parseFromParcel(in);
        }

        @Override
        public DataItemAssetParcelable[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    private final int version;
    private final String assetId;
    private final String assetDigest;

    DataItemAssetParcelable(int version, String assetId, String assetDigest) {
        this.version = version;
        this.assetId = assetId;
        this.assetDigest = assetDigest;
    }

    /**
     * Fixes version at 2 and calls each of source's getters once at construction, so values source
     * returns later are not picked up.
     */
    public DataItemAssetParcelable(DataItemAsset source) {
        this(2, source.getId(), source.getDataKey());
    }

    private void writeFields(Parcel out, int flags) {
        int e = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeString(out, 2, getId(), false);
        SafeParcelWriter.writeString(out, 3, getDataKey(), false);
        SafeParcelWriter.finishObjectHeader(out, e);
    }

    @Override
    public String getId() {
        return assetId;
    }

    @Override
    public String getDataKey() {
        return assetDigest;
    }

    /**
     * Returns this rather than a copy; freezeObject goes through here, so both hand out the same
     * object.
     */
    public DataItemAsset freeze() {
        return this;
    }

    public Object freezeObject() {
        return freeze();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
    }
}
