/*
 * Carries an asset reference, an id plus a data key, across a Parcel in a field-tagged layout:
 * writeFields emits fields 1 to 3 between beginHeader and finishHeader, and CREATOR reads them
 * back by field id, so both sides must keep the same numbering. The object is also its own
 * DataItemAsset, so getDataItemAsset and asDataItemAsset return this same instance rather than a
 * converted copy.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.DataItemAsset;
import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

public class DataItemAssetParcelable implements DataItemAsset, SafeParcelable {
    @Override
    public Object getDataItemAsset() {
        return asDataItemAsset();
    }
    
    public static final Parcelable.Creator<DataItemAssetParcelable> CREATOR
        = new Parcelable.Creator<DataItemAssetParcelable>() {
        @Override
        public DataItemAssetParcelable createFromParcel(Parcel parcel) {
            // The value returned here is the position the loop stops at. Fields are read one at a
            // time until the parcel reaches it, and any field that was not written keeps the
            // default set just below: version 0 and null strings.
            int headerStart = SafeReader.readObjectHeader(parcel);
            int version = 0;
            String id = null;
            String dataKey = null;
            while (parcel.dataPosition() < headerStart) {
                int fieldHeader = SafeReader.readFieldHeader(parcel);
                switch (SafeReader.getFieldId(fieldHeader)) {
                case 1:
                    version = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    id = SafeReader.createString(parcel, fieldHeader);
                    break;
                case 3:
                    dataKey = SafeReader.createString(parcel, fieldHeader);
                    break;
                default:
                    // Ids other than 1 to 3 are skipped, so a parcel that carries extra fields
                    // still reads.
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // Ending past the stop position means a field consumed more bytes than the object
            // held, so the read throws instead of building an asset from mixed data.
            if (parcel.dataPosition() != headerStart) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerStart, parcel);
            }
            return new DataItemAssetParcelable(version, id, dataKey);
        }

        @Override
        public DataItemAssetParcelable[] newArray(int size) {
            return new DataItemAssetParcelable[size];
        }
    };

    private final int version;
    private final String id;
    private final String dataKey;

    /** Constructor for accessing from within the package. */
    DataItemAssetParcelable(int version, String id, String dataKey) {
        this.version = version;
        this.id = id;
        this.dataKey = dataKey;
    }

    public DataItemAssetParcelable(String id, String dataKey) {
        // Assets built here always carry version 1; only the package constructor used by CREATOR
        // keeps another version.
        this(1, id, dataKey);
    }

    public DataItemAssetParcelable(DataItemAsset asset) {
        // Copies just the id and data key out of any DataItemAsset; toBundle in DataItemParcelable
        // relies on this to store each asset as this one parcelable type.
        this(1, asset.getId(), asset.getDataKey());
    }

    public DataItemAsset asDataItemAsset() {
        return this;
    }

    @Override
    public String getDataKey() {
        return dataKey;
    }

    @Override
    public String getId() {
        return id;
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
        int headerStart = SafeWriter.beginHeader(parcel);
        SafeWriter.writeInt(parcel, 1, version);
        SafeWriter.writeString(parcel, 2, getId(), false);
        SafeWriter.writeString(parcel, 3, getDataKey(), false);
        SafeWriter.finishHeader(parcel, headerStart);
    }

}
