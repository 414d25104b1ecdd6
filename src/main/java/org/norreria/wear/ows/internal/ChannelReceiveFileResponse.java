/*
 * Carries a pair of ints, a request id and a file size, across a Parcel in the safe-parcel layout
 * of numbered fields inside an object header. CREATOR rebuilds an instance by walking the fields
 * up to the header's end, and writeToParcel emits the same two field ids. The ids 1 and 2 must
 * therefore stay in step on both sides, or the values would be dropped or swapped.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class ChannelReceiveFileResponse implements SafeParcelable {
    public static final Creator<ChannelReceiveFileResponse> CREATOR = new Creator<ChannelReceiveFileResponse>() {
        public ChannelReceiveFileResponse parseFromParcel(Parcel in) {
            // Holds field 2, which becomes fileSize. Like requestId, it stays 0 when the parcel
            // lacks the field, and when the id is repeated the last value read is kept.
            int fields = 0;

            int end = SafeParcelReader.validateObjectHeader(in);
            int requestId = 0;
            while (in.dataPosition() < end) {
                int curPos = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(curPos)) {
                    case 1:
                        requestId = SafeParcelReader.readInt(in, curPos);
                        break;
                    case 2:
                        fields = SafeParcelReader.readInt(in, curPos);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, curPos);
                }
            }
            // The loop stops once the position reaches end, so a last field whose length runs past
            // end leaves the position beyond it and is rejected here rather than accepted.
            if (in.dataPosition() != end) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, in);
            }
            return new ChannelReceiveFileResponse(requestId, fields);
        }

        public ChannelReceiveFileResponse[] newArrayOf(int size) {
            return new ChannelReceiveFileResponse[size];
        }

        @Override
        public ChannelReceiveFileResponse createFromParcel(Parcel in) {
            return parseFromParcel(in);
        }

        @Override
        public ChannelReceiveFileResponse[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    public final int requestId;
    public final int fileSize;

    ChannelReceiveFileResponse(int requestId, int fileSize) {
        this.requestId = requestId;
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        int e = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, requestId);
        SafeParcelWriter.writeInt(out, 2, fileSize);
        SafeParcelWriter.finishObjectHeader(out, e);
    }

}
