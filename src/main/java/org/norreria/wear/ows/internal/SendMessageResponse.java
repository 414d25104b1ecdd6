/*
 * Carries the result of sending a message across a Parcel as a status code, a request id and a
 * flags int. CREATOR and writeFields use tags 1, 2 and 3 for these in that order. Any tag that is
 * not read leaves its field at 0. The flags field is part of the payload and is separate from the
 * Parcel write flags.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Response to a send-message request.
 */
public class SendMessageResponse implements SafeParcelable {
    public static final Parcelable.Creator<SendMessageResponse> CREATOR = new Parcelable.Creator<SendMessageResponse>() {
        public SendMessageResponse readFromParcel(Parcel parcel) {
            int statusCode = 0;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int requestId = 0;
            // Holds the message's own flags from tag 3, not the parcelable write flags passed to
            // writeToParcel.
            int flags = 0;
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
                        flags = SafeParcelReader.readInt(parcel, header);
                        break;
                    default:
                        // Skipping unknown tags rather than rejecting them lets a parcel with
                        // extra fields still be read.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Returns only after an exact stop at end. An overrun throws ParseException with the
            // end offset.
            if (parcel.dataPosition() == end) {
                return new SendMessageResponse(statusCode, requestId, flags);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public SendMessageResponse[] createArray(int size) {
            return new SendMessageResponse[size];
        }

        @Override
        public SendMessageResponse createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public SendMessageResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int flags;
    public final int requestId;
    public final int statusCode;

    SendMessageResponse(int statusCode, int requestId, int flags) {
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.flags = flags;
    }

    /**
     * Writes the three ints under the tags the CREATOR reads, with the stored flags going to tag
     * 3.
     */
    private void writeFields(Parcel dest, int parcelFlags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.statusCode);
        SafeParcelWriter.writeInt(dest, 2, this.requestId);
        SafeParcelWriter.writeInt(dest, 3, this.flags);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * parcelFlags are the Android write flags, distinct from the flags field written as tag 3.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        writeFields(dest, parcelFlags);
    }
}
