/*
 * Carries the result of a request for a channel's input stream in the safe-parcel format: a
 * version, a status code and a ParcelFileDescriptor, under ids 1 to 3. CREATOR reads the fields
 * until the object's end and rebuilds the descriptor with ParcelFileDescriptor.CREATOR.
 * writeToParcel writes the same ids inside an object header and passes the caller's flags to the
 * descriptor's own write. The fields are final once set.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetChannelInputStreamResponse implements SafeParcelable {
    public static final Parcelable.Creator<GetChannelInputStreamResponse> CREATOR = new Parcelable
            .Creator<GetChannelInputStreamResponse>() {
        @Override
        public GetChannelInputStreamResponse createFromParcel(Parcel parcel) {
            int statusCode = 0;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Stays null when id 3 is absent, so fileDescriptor can be null on the reading side.
            ParcelFileDescriptor parcelFileDescriptor = null;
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
                        parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Returns only when reading stopped exactly at end; any overrun throws ParseException.
            if (parcel.dataPosition() == end) {
                return new GetChannelInputStreamResponse(version, statusCode, parcelFileDescriptor);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public GetChannelInputStreamResponse[] createArray(int size) {
            return new GetChannelInputStreamResponse[size];
        }

        @Override
        public GetChannelInputStreamResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int version;
    public final int statusCode;
    /**
     * The descriptor object is held by reference; this class never opens or closes it.
     */
    public final ParcelFileDescriptor fileDescriptor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Ids here must stay aligned with the switch in CREATOR; the flags value travels only to
        // the descriptor's write.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeInt(parcel, 2, statusCode);
        SafeParcelWriter.writeParcelable(parcel, 3, fileDescriptor, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Package-private; outside this package, instances come from CREATOR.
     */
    GetChannelInputStreamResponse(int version, int statusCode, ParcelFileDescriptor fileDescriptor) {
        this.version = version;
        this.statusCode = statusCode;
        this.fileDescriptor = fileDescriptor;
    }
}
