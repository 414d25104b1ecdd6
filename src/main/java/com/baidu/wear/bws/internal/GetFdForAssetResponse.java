/*
 * Carries a result code and a ParcelFileDescriptor for an asset across a Parcel. writeFields
 * places version, code and the descriptor in fields 1 to 3. CREATOR reads them back by id and
 * rebuilds the descriptor through ParcelFileDescriptor.CREATOR, leaving it null when the parcel
 * had no field 3.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

/**
 * Contains the result of a request to retrieve an fd for a particular asset.
 */
public class GetFdForAssetResponse implements SafeParcelable {
    public final int version;

    public final int code;

    /** The fd of the requested asset. */
    public final ParcelFileDescriptor descriptor;

    public static final Parcelable.Creator<GetFdForAssetResponse> CREATOR
            = new Parcelable.Creator<GetFdForAssetResponse>() {
        @Override
        public GetFdForAssetResponse createFromParcel(Parcel parcel) {
            // Fields are read until the parcel reaches this position, and each one missing from
            // the parcel keeps its 0 or null default.
            int headerEnd = SafeReader.readObjectHeader(parcel);
            int version = 0;
            int code = 0;
            ParcelFileDescriptor descriptor = null;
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
                    // The platform's ParcelFileDescriptor.CREATOR rebuilds the descriptor, so the
                    // open file handle travels with the parcel instead of the file's bytes.
                    descriptor = SafeReader.createParcelable(parcel, fieldHeader, ParcelFileDescriptor.CREATOR);
                    break;
                default:
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // Any overrun throws, so no response is built around a descriptor read from the wrong
            // place.
            if (parcel.dataPosition() != headerEnd) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerEnd, parcel);
            }
            return new GetFdForAssetResponse(version, code, descriptor);
        }

        @Override
        public GetFdForAssetResponse[] newArray(int size) {
            return new GetFdForAssetResponse[size];
        }
    };

    public GetFdForAssetResponse(int code, ParcelFileDescriptor descriptor) {
        // Responses built here always carry version 1.
        this(1, code, descriptor);
    }

    /** Constructor for accessing from within the package. */
    GetFdForAssetResponse(int version, int code, ParcelFileDescriptor descriptor) {
        this.version = version;
        this.code = code;
        this.descriptor = descriptor;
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
        // The flags reach the descriptor's own write. Under the platform's
        // PARCELABLE_WRITE_RETURN_VALUE flag, a ParcelFileDescriptor closes its own handle after
        // writing it.
        SafeWriter.writeParcelable(out, 3, descriptor, flags, false);
        SafeWriter.finishHeader(out, headerEnd);
    }

}
