/*
 * Reports device storage use as a status code, a request id, a total byte count and a list of
 * per-package PackageStorageInfo records. CREATOR builds the record from a Parcel, and
 * writeToParcel writes it under tags 1 to 4, with the list as a typed list of nested records.
 * Fields that never appear keep 0, and a missing list stays null rather than becoming empty.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Includes storage information about the system.
 */
public class StorageInfoResponse implements SafeParcelable {
    public static final Parcelable.Creator<StorageInfoResponse> CREATOR = new Parcelable.Creator<StorageInfoResponse>() {
        public StorageInfoResponse readFromParcel(Parcel parcel) {
            int requestId = 0;
            // End offset of this object's fields, where the loop below stops.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            long totalBytes = 0;
            ArrayList<PackageStorageInfo> packages = null;
            int statusCode = 0;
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
                        // Tag 3 is a long, so byte totals beyond the int range fit. It pairs with
                        // writeLong in writeToParcel.
                        totalBytes = SafeParcelReader.readLong(parcel, header);
                        break;
                    case 4:
                        // Each list element is rebuilt with PackageStorageInfo.CREATOR, so that
                        // class's tag layout governs the element format.
                        packages = SafeParcelReader.createTypedList(parcel, header, PackageStorageInfo.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Only an exact stop at end builds the response. Any overrun throws ParseException.
            if (parcel.dataPosition() == end) {
                return new StorageInfoResponse(statusCode, requestId, totalBytes, packages);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public StorageInfoResponse[] createArray(int size) {
            return new StorageInfoResponse[size];
        }

        @Override
        public StorageInfoResponse createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public StorageInfoResponse[] newArray(int size) {
            return createArray(size);
        }
    };
    public final List<PackageStorageInfo> packages;
    public final int requestId;
    public final int statusCode;
    public final long totalBytes;

    StorageInfoResponse(int statusCode, int requestId, long totalBytes, List<PackageStorageInfo> packages) {
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.totalBytes = totalBytes;
        // Stores the given list reference directly, so later changes to that list show in this
        // response.
        this.packages = packages;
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
        SafeParcelWriter.writeLong(dest, 3, this.totalBytes);
        SafeParcelWriter.writeTypedList(dest, 4, this.packages, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
