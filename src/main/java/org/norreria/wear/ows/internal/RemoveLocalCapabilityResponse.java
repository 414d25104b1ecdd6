/*
 * Reports the outcome of removing a local capability as two ints, a status code and a request id,
 * sent across a Parcel. writeToParcel tags them 1 and 2, and CREATOR maps the same tags back and
 * skips unknown ones. Both fields default to 0 when they are absent from the parcel.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Response to a request to remove a local capability.
 */
public class RemoveLocalCapabilityResponse implements SafeParcelable {
    public static final Parcelable.Creator<RemoveLocalCapabilityResponse> CREATOR = new Parcelable.Creator<RemoveLocalCapabilityResponse>() {
        public RemoveLocalCapabilityResponse readFromParcel(Parcel parcel) {
            int requestId = 0;
            // Gives the offset where this object's fields end, and the loop below stops there.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int statusCode = 0;
            // Tag order does not matter. A repeated tag overwrites the earlier value, so the last
            // occurrence wins.
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        statusCode = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        requestId = SafeParcelReader.readInt(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Anything other than stopping exactly at end, such as a field running past it, throws
            // instead of returning.
            if (parcel.dataPosition() == end) {
                return new RemoveLocalCapabilityResponse(statusCode, requestId);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public RemoveLocalCapabilityResponse[] createArray(int size) {
            return new RemoveLocalCapabilityResponse[size];
        }

        @Override
        public RemoveLocalCapabilityResponse createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public RemoveLocalCapabilityResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int requestId;
    public final int statusCode;

    /**
     * The constructor is package-private, so code outside this package obtains instances through
     * CREATOR.
     */
    RemoveLocalCapabilityResponse(int statusCode, int requestId) {
        this.statusCode = statusCode;
        this.requestId = requestId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The start offset from beginObjectHeader is handed to finishObjectHeader after both
        // fields are written.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.statusCode);
        SafeParcelWriter.writeInt(dest, 2, this.requestId);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
