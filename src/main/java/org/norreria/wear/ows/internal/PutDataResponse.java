/*
 * Returns the result of storing a data item across a Parcel as a status code, a request id and the
 * stored item. Reading and writing share one tag scheme: 1 for status, 2 for request id and 3 for
 * the item. Any field missing on read stays 0 or null. The public constructor takes only the
 * request id and the item, and it fixes the status at 2.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Response to a put-data request, carrying the stored data item.
 */
public class PutDataResponse implements SafeParcelable {
    public static final Parcelable.Creator<PutDataResponse> CREATOR = new Parcelable.Creator<PutDataResponse>() {
        public PutDataResponse readFromParcel(Parcel parcel) {
            DataItemParcelable dataItem = null;
            int statusCode = 0;
            // Parsing runs from the current position up to this returned end offset.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int requestId = 0;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        statusCode = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        requestId = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        // The nested item is parsed by DataItemParcelable's own CREATOR, so its
                        // layout is defined in that class.
                        dataItem = SafeParcelReader.createParcelable(parcel, header, DataItemParcelable.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Parsing succeeds only if the last field ended exactly at end. Otherwise a
            // ParseException reports the end offset.
            if (parcel.dataPosition() == end) {
                return new PutDataResponse(statusCode, requestId, dataItem);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public PutDataResponse[] createArray(int size) {
            return new PutDataResponse[size];
        }

        @Override
        public PutDataResponse createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public PutDataResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final DataItemParcelable dataItem;
    public final int requestId;
    public final int statusCode;

    PutDataResponse(int statusCode, int requestId, DataItemParcelable dataItem) {
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.dataItem = dataItem;
    }

    /**
     * Chains to the package-private constructor with status code 2. For example, new
     * PutDataResponse(7, item) yields statusCode 2 and requestId 7.
     */
    public PutDataResponse(int requestId, DataItemParcelable dataItem) {
        this(2, requestId, dataItem);
    }

    /**
     * Writes the same three tags the CREATOR reads. finishObjectHeader receives the start offset
     * from beginObjectHeader and runs after all fields are written.
     */
    private void writeFields(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.statusCode);
        SafeParcelWriter.writeInt(dest, 2, this.requestId);
        SafeParcelWriter.writeParcelable(dest, 3, this.dataItem, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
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
