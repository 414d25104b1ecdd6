/*
 * Carries a result code and an array of connection configurations across a Parcel as tagged fields
 * 1 to 3. writeFields writes the array with writeTypedArray, and CREATOR rebuilds it through
 * ConnectionConfiguration.CREATOR, so both sides treat field 3 as typed ConnectionConfiguration
 * entries.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

/**
 * Contains the result of a request to get the connection configurations.
 */
public class GetConfigsResponse implements SafeParcelable {
    /**
     * Set to 1 by the public constructor. A parcel without field 1 leaves it at 0.
     */
    public final int version;

    public final int code;

    /** The connection configurations. */
    public final ConnectionConfiguration[] configurations;

    public static final Parcelable.Creator<GetConfigsResponse> CREATOR
            = new Parcelable.Creator<GetConfigsResponse>() {
        @Override
        public GetConfigsResponse createFromParcel(Parcel parcel) {
            // Fields are read until this position. If field 3 is absent, configurations stays null
            // rather than becoming an empty array.
            int headerEnd = SafeReader.readObjectHeader(parcel);
            int version = 0;
            int code = 0;
            ConnectionConfiguration[] configurations = null;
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
                    // ConnectionConfiguration.CREATOR builds each element, so that class's parcel
                    // layout decides how each entry is read.
                    configurations = SafeReader.createTypedArray(parcel,
                        fieldHeader, ConnectionConfiguration.CREATOR);
                    break;
                default:
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // The loop only exits once the position is at or past the end, so reaching here means
            // an overrun. The read throws instead of keeping values taken from beyond the object.
            if (parcel.dataPosition() != headerEnd) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerEnd, parcel);
            }
            return new GetConfigsResponse(version, code, configurations);
        }

        @Override
        public GetConfigsResponse[] newArray(int size) {
            return new GetConfigsResponse[size];
        }
    };

    public GetConfigsResponse(int code, ConnectionConfiguration[] configurations) {
        this(1, code, configurations);
    }

    /** Constructor for accessing from within the package. */
    GetConfigsResponse(int version, int code, ConnectionConfiguration[] configurations) {
        this.version = version;
        this.code = code;
        this.configurations = configurations;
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
        // The flags given to writeToParcel are passed on, so each configuration is written with
        // the same flags.
        SafeWriter.writeTypedArray(out, 3, configurations, flags, false);
        SafeWriter.finishHeader(out, headerEnd);
    }

}
