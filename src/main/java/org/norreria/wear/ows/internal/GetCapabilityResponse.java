/*
 * Carries the result of a single-capability lookup in the safe-parcel format: a version, a status
 * code and one CapabilityInfoParcelable, under ids 1 to 3. CREATOR reads fields until the object's
 * end, building the capability with CapabilityInfoParcelable.CREATOR. writeToParcel writes the
 * same ids inside an object header and passes the caller's flags on to the nested parcelable.
 * Instances are fixed once built.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetCapabilityResponse implements SafeParcelable {
    public static final Parcelable.Creator<GetCapabilityResponse> CREATOR = new Parcelable
            .Creator<GetCapabilityResponse>() {
        @Override
        public GetCapabilityResponse createFromParcel(Parcel parcel) {
            int statusCode = 0;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Stays null when id 3 is absent, so capability may be null after reading.
            CapabilityInfoParcelable capabilityInfoParcelable = null;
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
                        capabilityInfoParcelable = SafeParcelReader.createParcelable(parcel, header,
                                CapabilityInfoParcelable.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // An exact stop at end is required; a read past it throws ParseException rather than
            // returning a response.
            if (parcel.dataPosition() == end) {
                return new GetCapabilityResponse(version, statusCode, capabilityInfoParcelable);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public GetCapabilityResponse[] createArray(int size) {
            return new GetCapabilityResponse[size];
        }

        @Override
        public GetCapabilityResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int version;
    public final int statusCode;
    /**
     * Held by reference; its own contents are written by its own writeToParcel under field 3.
     */
    public final CapabilityInfoParcelable capability;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Ids 1 to 3 mirror the switch in CREATOR; the flags argument reaches only the nested
        // capability.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeInt(parcel, 2, statusCode);
        SafeParcelWriter.writeParcelable(parcel, 3, capability, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Package-private constructor; from outside the package, instances come only from CREATOR.
     */
    GetCapabilityResponse(int version, int statusCode, CapabilityInfoParcelable capability) {
        this.version = version;
        this.statusCode = statusCode;
        this.capability = capability;
    }
}
