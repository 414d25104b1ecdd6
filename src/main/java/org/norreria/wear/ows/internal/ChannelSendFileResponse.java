/*
 * Moves a request id and a file size between processes as a Parcel in the numbered-field
 * safe-parcel format. The CREATOR parses fields by id until the object header's end, and
 * writeToParcel writes them back under the same ids. A change to either value's id on one side
 * must be made on the other as well.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class ChannelSendFileResponse implements SafeParcelable {
    public static final Creator<ChannelSendFileResponse> CREATOR = new Creator<ChannelSendFileResponse>() {
        public ChannelSendFileResponse parseFromParcel(Parcel in) {
            // Collects field 2, which is passed to the constructor as fileSize. Absent fields
            // leave both values at 0, and when an id appears twice the later value wins.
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
                    // Skipping unknown ids lets a parcel carry extra fields this class does not
                    // know without failing the parse.
                    default:
                        SafeParcelReader.skipUnknownField(in, curPos);
                }
            }
            // Checks that parsing ended exactly at the header's end; a field that reads past it
            // triggers ParseException.
            if (in.dataPosition() != end) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, in);
            }
            return new ChannelSendFileResponse(requestId, fields);
        }

        public ChannelSendFileResponse[] newArrayOf(int size) {
            return new ChannelSendFileResponse[size];
        }

        @Override
        public ChannelSendFileResponse createFromParcel(Parcel in) {
            return parseFromParcel(in);
        }

        @Override
        public ChannelSendFileResponse[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    public final int requestId;
    public final int fileSize;

    ChannelSendFileResponse(int requestId, int fileSize) {
        this.requestId = requestId;
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int i = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, requestId);
        SafeParcelWriter.writeInt(out, 2, fileSize);
        SafeParcelWriter.finishObjectHeader(out, i);
    }

}
