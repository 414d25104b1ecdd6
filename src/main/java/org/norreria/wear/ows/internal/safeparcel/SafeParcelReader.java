/*
 * Decodes fields in the layout SafeParcelWriter produces. Each read starts from a header int got
 * by readHeader, and readSize turns that header into the field's byte size, reading one more int
 * for the long form. Fixed-width reads require an exact size and throw ParseException otherwise.
 * Variable-size reads treat size 0 as null and, after decoding, set the position to the field's
 * computed end. validateObjectHeader checks an object's leading header and returns where its
 * fields stop, and skipUnknownField moves past a field without decoding it.
 */
package org.norreria.wear.ows.internal.safeparcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Reads what {@link SafeParcelWriter} writes. Every read takes the field's header, so it can tell a
 * field's size and start; a field of size 0 is a null value.
 */
public final class SafeParcelReader {

    private SafeParcelReader() {
    }

    /** A parcel that does not hold what its header announces. */
    public static class ParseException extends RuntimeException {
        /**
         * The parcel's current position and total data size are appended, so the message shows how
         * far reading had got when the layout check failed.
         */
        public ParseException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    /**
     * The id sits in the low 16 bits, so header 0x00040003 gives id 3 whatever size is packed
     * above it.
     */
    public static int getFieldId(int header) {
        return header & 0xffff;
    }

    /**
     * A high half of 0xffff marks the long form, where the real size is the next int in the
     * parcel; otherwise the high half is the size itself. For 0x00040003 this returns 4 and reads
     * nothing, while for 0xffff0003 it reads and returns the following int. A header that is just
     * the id, as a null field is written, gives size 0. Call it once per header, right after that
     * header, since the long form moves the position.
     */
    public static int readSize(Parcel parcel, int header) {
        if ((header & 0xffff0000) != 0xffff0000) {
            return (header >> 16) & 0xffff;
        }
        return parcel.readInt();
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        // readSize runs first, so a long-form header's extra size int is consumed before the skip
        // is measured from the current position.
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Reads an object header and returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        // beginField writes the object header in the long form, so this normally consumes the
        // separate size int too, and start below is the first field's position.
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != SafeParcelWriter.OBJECT_HEADER) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        // A negative size, or one big enough to overflow start + size, leaves end below start; end
        // past dataSize means the object claims more bytes than the parcel holds.
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    /**
     * Used by the fixed-width reads: a field written with another width throws here rather than
     * being misread.
     */
    private static void checkSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new ParseException("Expected size " + expected + " got " + size + " (0x"
                    + Integer.toHexString(size) + ")", parcel);
        }
    }

    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static byte readByte(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        // A byte travels as a full 4-byte int, matching writeByte, and is narrowed here.
        return (byte) parcel.readInt();
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        // Any nonzero int counts as true, not only the 1 that writeBoolean writes.
        return parcel.readInt() != 0;
    }

    /** Returns the end of a variable-size field, or -1 for a null one. */
    private static int fieldEnd(Parcel parcel, int header) {
        // Size 0 is the null marker, so a null field carries no data. Otherwise the end is the
        // position just after the size plus that size, e.g. position 100 and size 24 give 124.
        int size = readSize(parcel, header);
        return size == 0 ? -1 : parcel.dataPosition() + size;
    }

    public static String readString(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        String value = parcel.readString();
        // Setting the position to end leaves the parcel just past this field however many bytes
        // readString consumed, so the next header is read from the right place.
        parcel.setDataPosition(end);
        return value;
    }

    public static IBinder readIBinder(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        IBinder value = parcel.readStrongBinder();
        parcel.setDataPosition(end);
        return value;
    }

    public static byte[] createByteArray(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        byte[] value = parcel.createByteArray();
        parcel.setDataPosition(end);
        return value;
    }

    public static String[] createStringArray(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        String[] value = parcel.createStringArray();
        parcel.setDataPosition(end);
        return value;
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        Bundle value = parcel.readBundle();
        parcel.setDataPosition(end);
        return value;
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        // The creator reads from the current position; the jump to end afterwards takes the field
        // boundary from the header, not from what the creator consumed.
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(end);
        return value;
    }

    public static <T> T[] createTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        T[] value = parcel.createTypedArray(creator);
        parcel.setDataPosition(end);
        return value;
    }

    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = fieldEnd(parcel, header);
        if (end < 0) {
            return null;
        }
        ArrayList<T> value = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(end);
        return value;
    }
}
