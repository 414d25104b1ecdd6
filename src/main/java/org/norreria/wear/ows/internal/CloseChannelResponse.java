/*
 * Packs the outcome of a channel close, a status code and an error code, into a Parcel as
 * safe-parcel fields 1 and 2, and reads it back through CREATOR. Parsing loops over field headers
 * until the end returned by validateObjectHeader and skips ids it does not know. Any missing value
 * is left at 0, so a parcel with only field 1 yields errorCode 0.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class CloseChannelResponse implements SafeParcelable {
    public static final Creator<CloseChannelResponse> CREATOR = new Creator<CloseChannelResponse>() {
        public CloseChannelResponse parseFromParcel(Parcel in) {
            int statusCode = 0;

            int end = SafeParcelReader.validateObjectHeader(in);
            int errorCode = 0;
            while (in.dataPosition() < end) {
                int curPos = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(curPos)) {
                    case 1:
                        statusCode = SafeParcelReader.readInt(in, curPos);
                        break;
                    case 2:
                        // When id 2 occurs more than once, each read overwrites errorCode, so the
                        // last occurrence is kept.
                        errorCode = SafeParcelReader.readInt(in, curPos);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, curPos);
                }
            }
            // An end position other than end means the final field overran the object, which is
            // reported as a ParseException rather than returned.
            if (in.dataPosition() != end) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, in);
            }
            return new CloseChannelResponse(statusCode, errorCode);
        }

        public CloseChannelResponse[] newArrayOf(int size) {
            return new CloseChannelResponse[size];
        }

        @Override
        public CloseChannelResponse createFromParcel(Parcel in) {
            return parseFromParcel(in);
        }

        @Override
        public CloseChannelResponse[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    public final int statusCode;
    public final int errorCode;

    CloseChannelResponse(int statusCode, int errorCode) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both fields sit between beginObjectHeader and finishObjectHeader, and the marker from
        // the first call is handed to the second.
        int i = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, statusCode);
        SafeParcelWriter.writeInt(out, 2, errorCode);
        SafeParcelWriter.finishObjectHeader(out, i);
    }
}
