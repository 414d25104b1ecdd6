/*
 * Holds the status code returned for a request to add a local capability, parcelled as two
 * numbered int fields with a version. Instances come either from the package-private constructor
 * or from CREATOR. CREATOR reads fields 1 and 2 in any order, skips unknown ids and throws if it
 * reads past the object's end.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class AddLocalCapabilityResponse implements SafeParcelable {
    public final int statusCode;
    public final int versionCode;
    public static final Parcelable.Creator<AddLocalCapabilityResponse> CREATOR = new Parcelable.Creator<AddLocalCapabilityResponse>() {
        public AddLocalCapabilityResponse[] newArrayOf(int size) {
            return new AddLocalCapabilityResponse[size];
        }

        public AddLocalCapabilityResponse parseFromParcel(Parcel parcel) {
            int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
            int mVersionCode = 0;
            int mStatusCode = 0;
            // A field missing from the parcel leaves its value at 0, so an absent status reads as
            // status 0.
            while (parcel.dataPosition() < validateObjectHeader) {
                int fieldHeader = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(fieldHeader)) {
                    case 1:
                        mVersionCode = SafeParcelReader.readInt(parcel, fieldHeader);
                        break;
                    case 2:
                        mStatusCode = SafeParcelReader.readInt(parcel, fieldHeader);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                        break;
                }
            }
            // Stopping exactly at the end marks a well-formed object; overshooting throws
            // ParseException.
            if (parcel.dataPosition() == validateObjectHeader) {
                return new AddLocalCapabilityResponse(mVersionCode, mStatusCode);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + validateObjectHeader, parcel);
        }

        @Override
        public AddLocalCapabilityResponse createFromParcel(Parcel parcel) {
            return parseFromParcel(parcel);
        }

        @Override
        public AddLocalCapabilityResponse[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    AddLocalCapabilityResponse(int versionCode, int statusCode) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ids 1 and 2 must match the parser's cases. The header opened here is closed by
        // finishObjectHeader after both ints are written.
        int objectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeInt(dest, 2, this.statusCode);
        SafeParcelWriter.finishObjectHeader(dest, objectHeader);
    }
}
