/*
 * Carries the result of a get-all-capabilities call in the safe-parcel format: a version, a status
 * code and a list of CapabilityInfoParcelable entries under ids 1 to 3. CREATOR reads the fields
 * back until the object's end, building each list element with CapabilityInfoParcelable.CREATOR.
 * writeToParcel writes the same ids inside an object header. The constructor stores the list as
 * given.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetAllCapabilitiesResponse implements SafeParcelable {
    public static final Parcelable.Creator<GetAllCapabilitiesResponse> CREATOR = new Parcelable
            .Creator<GetAllCapabilitiesResponse>() {
        @Override
        public GetAllCapabilitiesResponse createFromParcel(Parcel parcel) {
            int statusCode = 0;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // A raw ArrayList that stays null when field 3 is absent, so capabilities can be null
            // after reading.
            ArrayList arrayList = null;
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
                        arrayList = SafeParcelReader.createTypedList(parcel, header, CapabilityInfoParcelable.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Returns only when the reads stopped exactly at end; overrunning it throws
            // ParseException.
            if (parcel.dataPosition() == end) {
                return new GetAllCapabilitiesResponse(version, statusCode, arrayList);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public GetAllCapabilitiesResponse[] createArray(int size) {
            return new GetAllCapabilitiesResponse[size];
        }

        @Override
        public GetAllCapabilitiesResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int version;
    public final int statusCode;
    /**
     * The list passed in is kept by reference, not copied; final fixes only the reference, so the
     * caller can still change its elements.
     */
    public final List<CapabilityInfoParcelable> capabilities;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field ids must match the cases in CREATOR; the header brackets the fields so the reader
        // can find the object's end.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeInt(parcel, 2, statusCode);
        SafeParcelWriter.writeTypedList(parcel, 3, capabilities, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Package-private; outside this package, instances come from CREATOR.
     */
    GetAllCapabilitiesResponse(int version, int statusCode, List<CapabilityInfoParcelable> capabilities) {
        this.version = version;
        this.statusCode = statusCode;
        this.capabilities = capabilities;
    }
}
