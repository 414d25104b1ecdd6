/*
 * Reports how many data items a delete request removed and how many it failed on, and carries
 * those counts across a Parcel. writeFields tags version, deleted and failed as fields 1, 2 and 3.
 * CREATOR reads the same ids back in whatever order they arrive and leaves any missing field at 0.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

public class DeleteDataItemsResponse implements SafeParcelable {
    public final int version;

    public final int deleted;

    public final int failed;

    public static final Parcelable.Creator<DeleteDataItemsResponse> CREATOR
            = new Parcelable.Creator<DeleteDataItemsResponse>() {
        @Override
        public DeleteDataItemsResponse createFromParcel(Parcel parcel) {
            // The loop reads field after field until the parcel reaches this position, and it
            // skips ids it does not know instead of failing.
            int headerEnd = SafeReader.readObjectHeader(parcel);
            int version = 0;
            int deleted = 0;
            int failed = 0;
            while (parcel.dataPosition() < headerEnd) {
                int fieldHeader = SafeReader.readFieldHeader(parcel);
                switch (SafeReader.getFieldId(fieldHeader)) {
                case 1:
                    version = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    deleted = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 3:
                    failed = SafeReader.readInt(parcel, fieldHeader);
                    break;
                default:
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // An overrun means some field claimed more bytes than the object held, so the read
            // throws instead of returning counts that may be wrong.
            if (parcel.dataPosition() != headerEnd) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerEnd, parcel);
            }
            return new DeleteDataItemsResponse(version, deleted, failed);
        }

        @Override
        public DeleteDataItemsResponse[] newArray(int size) {
            return new DeleteDataItemsResponse[size];
        }
    };

    public DeleteDataItemsResponse(int deleted, int failed) {
        // New responses are stamped with version 1. For example, new DeleteDataItemsResponse(3, 1)
        // writes version 1, deleted 3 and failed 1.
        this(1, deleted, failed);
    }

    /** Constructor for accessing from within the package. */
    DeleteDataItemsResponse(int version, int deleted, int failed) {
        this.version = version;
        this.deleted = deleted;
        this.failed = failed;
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
        // The position returned here must be handed back to finishHeader after the three field
        // writes, which fall inside that object.
        int headerEnd = SafeWriter.beginHeader(out);
        SafeWriter.writeInt(out, 1, version);
        SafeWriter.writeInt(out, 2, deleted);
        SafeWriter.writeInt(out, 3, failed);
        SafeWriter.finishHeader(out, headerEnd);
    }

}
