/*
 * Carries the cloud-sync opt-in status reply in the safe-parcel format: a version, a status code
 * and two flags, one for whether the user opted in and one for whether the opt-in step is done,
 * under ids 1 to 4. CREATOR reads these back until the object's end, and writeToParcel writes the
 * same ids in the same order inside an object header. All fields are final.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetCloudSyncOptInStatusResponse implements SafeParcelable {
    public static final Parcelable.Creator<GetCloudSyncOptInStatusResponse> CREATOR = new Parcelable
            .Creator<GetCloudSyncOptInStatusResponse>() {
        @Override
        public GetCloudSyncOptInStatusResponse createFromParcel(Parcel parcel) {
            // Both flags default to false, so a parcel carrying only ids 1 to 3 gives optInDone
            // false while optedIn keeps its written value.
            boolean optInDone = false;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            boolean optedIn = false;
            int statusCode = 0;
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
                        optedIn = SafeParcelReader.readBoolean(parcel, header);
                        break;
                    case 4:
                        optInDone = SafeParcelReader.readBoolean(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Returns only when reading stopped exactly at end; any overrun throws ParseException.
            if (parcel.dataPosition() == end) {
                return new GetCloudSyncOptInStatusResponse(version, statusCode, optedIn, optInDone);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public GetCloudSyncOptInStatusResponse[] createArray(int size) {
            return new GetCloudSyncOptInStatusResponse[size];
        }

        @Override
        public GetCloudSyncOptInStatusResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int version;
    public final int statusCode;
    public final boolean optedIn;
    public final boolean optInDone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Ids 3 and 4 must not be swapped relative to CREATOR; both are booleans, so a swap would
        // still parse without error but exchange optedIn and optInDone.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeInt(out, 2, statusCode);
        SafeParcelWriter.writeBoolean(out, 3, optedIn);
        SafeParcelWriter.writeBoolean(out, 4, optInDone);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    /**
     * Package-private; outside this package, instances come only from CREATOR.
     */
    GetCloudSyncOptInStatusResponse(int version, int statusCode, boolean optedIn, boolean optInDone) {
        this.version = version;
        this.statusCode = statusCode;
        this.optedIn = optedIn;
        this.optInDone = optInDone;
    }
}
