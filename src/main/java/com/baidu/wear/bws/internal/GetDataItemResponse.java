/*
 * Carries a result code and an optional data item across a Parcel. Field 3 nests a whole
 * DataItemParcelable, which writes and reads its own headed block of uri, assets and payload
 * inside this object's block. The nested item's bytes therefore lie before this object's end
 * position, and the same overrun check covers them.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

/**
 * Contains the result of a request to get a data item which may or may not exist.
 */
public class GetDataItemResponse implements SafeParcelable {
    public final int version;

    public final int code;

    /** The existing data item if it exists. */
    public final DataItemParcelable dataItem;

    public static final Parcelable.Creator<GetDataItemResponse> CREATOR
            = new Parcelable.Creator<GetDataItemResponse>() {
        @Override
        public GetDataItemResponse createFromParcel(Parcel parcel) {
            // Every field, including all bytes of the nested data item, must be read by the time
            // the position reaches this end.
            int headerEnd = SafeReader.readObjectHeader(parcel);
            int version = 0;
            int code = 0;
            DataItemParcelable dataItem = null;
            while (parcel.dataPosition() < headerEnd) {
                int fieldHeader = SafeReader.readFieldHeader(parcel);
                switch (SafeReader.getFieldId(fieldHeader)) {
                case 1:
                    version = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    code = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 3:
                    // DataItemParcelable.CREATOR rebuilds the item, which in turn turns its asset
                    // Bundle back into a map. If field 3 is absent, dataItem stays null.
                    dataItem = SafeReader.createParcelable(parcel, fieldHeader, DataItemParcelable.CREATOR);
                    break;
                default:
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // An overrun throws instead of returning a response whose item may have been read into
            // later data.
            if (parcel.dataPosition() != headerEnd) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerEnd, parcel);
            }
            return new GetDataItemResponse(version, code, dataItem);
        }

        @Override
        public GetDataItemResponse[] newArray(int size) {
            return new GetDataItemResponse[size];
        }
    };

    public GetDataItemResponse(int code, DataItemParcelable dataItem) {
        // Responses built here always carry version 1; only CREATOR keeps the version from a
        // parcel.
        this(1, code, dataItem);
    }

    /** Constructor for accessing from within the package. */
    GetDataItemResponse(int version, int code, DataItemParcelable dataItem) {
        this.version = version;
        this.code = code;
        this.dataItem = dataItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeFields(out, flags);
    }

    private void writeFields(Parcel out, int flags) {
        int headerEnd = SafeWriter.beginHeader(out);
        SafeWriter.writeInt(out, 1, version);
        SafeWriter.writeInt(out, 2, code);
        // The flags from writeToParcel reach the nested item, which passes them on to its own Uri
        // write.
        SafeWriter.writeParcelable(out, 3, dataItem, flags, false);
        SafeWriter.finishHeader(out, headerEnd);
    }

}
