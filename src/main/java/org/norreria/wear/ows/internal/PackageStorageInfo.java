/*
 * Describes one package's storage use (user id, package name, label and size in bytes) as an
 * immutable record that crosses process boundaries in a Parcel. writeToParcel emits fields tagged
 * 1 to 4, and CREATOR parses them back by those tags, so any change to an id or a type must be
 * made on both sides. StorageInfoResponse carries a list of these records in its field 4.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Holds information about a package that uses the storage on a device.
 */
public class PackageStorageInfo implements SafeParcelable {
    public static final Parcelable.Creator<PackageStorageInfo> CREATOR = new Parcelable.Creator<PackageStorageInfo>() {
        public PackageStorageInfo readFromParcel(Parcel parcel) {
            int userId = 0;
            String label = null;
            // This is the loop bound: fields are read until the parcel position reaches this end
            // offset.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            long sizeBytes = 0;
            String packageName = null;
            // Tags are matched in any order. A tag that never appears leaves its default, so a
            // missing size reads as 0 and missing strings as null.
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        userId = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        packageName = SafeParcelReader.readString(parcel, header);
                        break;
                    case 3:
                        label = SafeParcelReader.readString(parcel, header);
                        break;
                    case 4:
                        sizeBytes = SafeParcelReader.readLong(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // The constructor runs only when parsing stops exactly at end. An overread throws
            // ParseException instead of returning a partial record.
            if (parcel.dataPosition() == end) {
                return new PackageStorageInfo(userId, packageName, label, sizeBytes);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }

        public PackageStorageInfo[] createArray(int size) {
            return new PackageStorageInfo[size];
        }

        @Override
        public PackageStorageInfo createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public PackageStorageInfo[] newArray(int size) {
            return createArray(size);
        }
    };
    public final String label;
    public final String packageName;
    public final long sizeBytes;
    public final int userId;

    PackageStorageInfo(int userId, String packageName, String label, long sizeBytes) {
        this.userId = userId;
        this.packageName = packageName;
        this.label = label;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.userId);
        // Strings go out under the same tags the reader expects: 2 for the package name and 3 for
        // the label.
        SafeParcelWriter.writeString(dest, 2, this.packageName, false);
        SafeParcelWriter.writeString(dest, 3, this.label, false);
        SafeParcelWriter.writeLong(dest, 4, this.sizeBytes);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
