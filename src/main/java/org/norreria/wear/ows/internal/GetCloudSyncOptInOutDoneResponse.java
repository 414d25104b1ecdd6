/*
 * Carries the reply to whether cloud-sync opt-in or opt-out has been completed, in the safe-parcel
 * format: a version, a status code and a done flag under ids 1 to 3. CREATOR reads the fields back
 * until the object's end, and writeToParcel writes the same ids in the same order inside an object
 * header. Fields are final, so an instance is fixed once built.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetCloudSyncOptInOutDoneResponse implements SafeParcelable {
    public static final Parcelable.Creator<GetCloudSyncOptInOutDoneResponse> CREATOR = new Parcelable
            .Creator<GetCloudSyncOptInOutDoneResponse>() {
        @Override
        public GetCloudSyncOptInOutDoneResponse createFromParcel(Parcel parcel) {
            // Defaults to false, so a parcel without id 3 reads as not done rather than failing.
            boolean done = false;
            int end = SafeParcelReader.validateObjectHeader(parcel);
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
                        done = SafeParcelReader.readBoolean(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // A read that ends exactly at end returns a response; overrunning it throws
            // ParseException.
            if (parcel.dataPosition() == end) {
                return new GetCloudSyncOptInOutDoneResponse(version, statusCode, done);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public GetCloudSyncOptInOutDoneResponse[] createArray(int size) {
            return new GetCloudSyncOptInOutDoneResponse[size];
        }

        @Override
        public GetCloudSyncOptInOutDoneResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final int version;
    public final int statusCode;
    public final boolean done;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Ids must mirror the switch in CREATOR; the boolean goes under id 3 with its own header,
        // like the ints.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeInt(out, 2, statusCode);
        SafeParcelWriter.writeBoolean(out, 3, done);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    /**
     * Package-private; outside the package, instances come from CREATOR.
     */
    GetCloudSyncOptInOutDoneResponse(int version, int statusCode, boolean done) {
        this.version = version;
        this.statusCode = statusCode;
        this.done = done;
    }
}
