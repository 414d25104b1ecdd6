/*
 * Carries the outcome of opening a channel across a Parcel as a status code, a request id and an
 * optional channel. CREATOR reads the tagged fields that writeToParcel emits, so the numeric field
 * ids on both sides must match. The record is immutable once built.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Response containing the requested channel.
 */
public class OpenChannelResponse implements SafeParcelable {
    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel and
     * newArray only delegate to readFromParcel and createArray.
     */
    public static final Parcelable.Creator<OpenChannelResponse> CREATOR = new Parcelable.Creator<OpenChannelResponse>() {
        public OpenChannelResponse readFromParcel(Parcel parcel) {
            ChannelImpl channel = null;
            int requestId = 0;
            // The loop treats this result as the end offset of the object's fields and reads until
            // the parcel position reaches it.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int statusCode = 0;
            // Fields may arrive in any order. An id that never appears keeps its default, so a
            // missing field yields 0 or a null channel.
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
                        channel = SafeParcelReader.createParcelable(parcel, header, ChannelImpl.CREATOR);
                        break;
                    default:
                        // Unrecognised ids are skipped rather than rejected, so a parcel carrying
                        // extra fields still reads.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Only an exact stop at end is accepted. A field that ran past end makes the read
            // throw instead of returning.
            if (parcel.dataPosition() == end) {
                return new OpenChannelResponse(statusCode, requestId, channel);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public OpenChannelResponse[] createArray(int size) {
            return new OpenChannelResponse[size];
        }

        @Override
        public OpenChannelResponse createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public OpenChannelResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final ChannelImpl channel;
    public final int requestId;
    public final int statusCode;

    OpenChannelResponse(int statusCode, int requestId, ChannelImpl channel) {
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.channel = channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.statusCode);
        SafeParcelWriter.writeInt(dest, 2, this.requestId);
        SafeParcelWriter.writeParcelable(dest, 3, this.channel, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
