/*
 * Carries the result of a delete-data-items call as three int fields in the safe-parcel format: a
 * version, a status code and the number of items deleted. CREATOR reads ids 1 to 3 back into
 * locals, and writeToParcel delegates to writeFields, which writes the same ids in the same order
 * inside an object header. All three fields are final and public, so an instance cannot change
 * after it is built.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class DeleteDataItemsResponse implements SafeParcelable {
    public static final Parcelable.Creator<DeleteDataItemsResponse> CREATOR = new Parcelable
            .Creator<DeleteDataItemsResponse>() {
        @Override
        public DeleteDataItemsResponse createFromParcel(Parcel parcel) {
            // Each local keeps 0 when its id is absent. For example, a parcel holding only ids 1
            // and 2 yields deletedCount 0.
            int deletedCount = 0;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int statusCode = 0;
            int version = 0;
            // Read fields by id up to the object's end; unknown ids are skipped
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        version = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        statusCode = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        deletedCount = SafeParcelReader.readInt(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // An exact landing on end is the only accepted outcome; a position past end means a
            // read overran the object, and ParseException is thrown.
            if (parcel.dataPosition() == end) {
                return new DeleteDataItemsResponse(version, statusCode, deletedCount);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public DeleteDataItemsResponse[] createArray(int size) {
            return new DeleteDataItemsResponse[size];
        }

        @Override
        public DeleteDataItemsResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int version;
    public final int statusCode;
    public final int deletedCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeFields(out, flags);
    }

    /**
     * Package-private, so outside this package instances come only from CREATOR.
     */
    DeleteDataItemsResponse(int version, int statusCode, int deletedCount) {
        this.version = version;
        this.statusCode = statusCode;
        this.deletedCount = deletedCount;
    }

    /**
     * The id order 1, 2, 3 mirrors the switch in CREATOR; changing an id here without changing it
     * there would leave that field at 0 on read.
     */
    private void writeFields(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeInt(out, 2, statusCode);
        SafeParcelWriter.writeInt(out, 3, deletedCount);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
