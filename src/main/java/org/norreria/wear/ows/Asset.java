/*
 * A piece of binary data for a data item, held as bytes, a file descriptor, a uri or a stored
 * digest. Each factory method sets exactly one of these and rejects null. The parcel form is a
 * SafeParcel object: a header, field 1 holding the number 1, then fields 2 to 5 for the four
 * values. CREATOR reads the fields back by id, skips ids it does not know, and checks that it
 * ended exactly at the object's end. equals and hashCode cover all four values.
 */
package org.norreria.wear.ows;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import java.util.Arrays;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

/**
 * Binary data sent with a data item: given as bytes, a file descriptor or a uri when put, and
 * known by its digest once the service stores it.
 */
public class Asset implements SafeParcelable {
    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel parcel) {
            // Returns the position where this object's fields end; the loop reads headers until it
            // reaches it.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            byte[] data = null;
            String digest = null;
            ParcelFileDescriptor fd = null;
            Uri uri = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                // Field 1, which writeToParcel writes as 1, is not among the cases, so it is
                // skipped by the default branch like any unknown id.
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        data = SafeParcelReader.createByteArray(parcel, header);
                        break;
                    case 3:
                        digest = SafeParcelReader.readString(parcel, header);
                        break;
                    case 4:
                        fd = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                        break;
                    case 5:
                        uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Any position other than the end means a field ran past the object's declared size.
            if (parcel.dataPosition() != end) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
            }
            return new Asset(data, digest, fd, uri);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    private final byte[] data;
    private final String digest;
    private final ParcelFileDescriptor fd;
    private final Uri uri;

    /**
     * Package-private and unchecked, so any mix of values can be set here; the public factories
     * each set one.
     */
    Asset(byte[] data, String digest, ParcelFileDescriptor fd, Uri uri) {
        this.data = data;
        this.digest = digest;
        this.fd = fd;
        this.uri = uri;
    }

    public static Asset createFromBytes(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(data, null, null, null);
    }

    public static Asset createFromFd(ParcelFileDescriptor fd) {
        if (fd == null) {
            throw new IllegalArgumentException("Asset fd cannot be null");
        }
        return new Asset(null, null, fd, null);
    }

    public static Asset createFromUri(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Asset uri cannot be null");
        }
        return new Asset(null, null, null, uri);
    }

    public static Asset createFromRef(String digest) {
        if (digest == null) {
            throw new IllegalArgumentException("Asset digest cannot be null");
        }
        return new Asset(null, digest, null, null);
    }

    public byte[] getData() {
        return data;
    }

    public String getDigest() {
        return digest;
    }

    public ParcelFileDescriptor getFd() {
        return fd;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        // Reports a file descriptor in the contents whenever fd is set, as Parcelable requires.
        return fd != null ? CONTENTS_FILE_DESCRIPTOR : 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // The reader ignores field 1; fields 2 to 5 must keep their ids to match the cases in
        // CREATOR.
        SafeParcelWriter.writeInt(parcel, 1, 1);
        // The same final false is passed for each of the four optional values; the reader starts
        // every value at null, so a field that is absent reads back as null.
        SafeParcelWriter.writeByteArray(parcel, 2, data, false);
        SafeParcelWriter.writeString(parcel, 3, digest, false);
        SafeParcelWriter.writeParcelable(parcel, 4, fd, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 5, uri, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Asset)) {
            return false;
        }
        Asset other = (Asset) o;
        // Arrays.equals compares the bytes by content; the other three values are compared with
        // their own equals, and two nulls are equal.
        return Arrays.equals(data, other.data) && equal(digest, other.digest)
                && equal(fd, other.fd) && equal(uri, other.uri);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // deepHashCode hashes the byte array by content, which keeps it consistent with the
        // Arrays.equals used in equals.
        return Arrays.deepHashCode(new Object[] {data, digest, fd, uri});
    }

    @Override
    public String toString() {
        // Names the digest or "nodigest", then only the parts that are set; for example bytes of
        // length 3 with no digest give "Asset[@<hash>, nodigest, size=3]".
        return "Asset[@" + Integer.toHexString(hashCode())
                + (digest != null ? ", " + digest : ", nodigest")
                + (data != null ? ", size=" + data.length : "")
                + (fd != null ? ", fd=" + fd : "")
                + (uri != null ? ", uri=" + uri : "") + "]";
    }
}
