/*
 * Encodes values as id-tagged fields that SafeParcelReader decodes. Fixed-width values get a
 * header carrying their known size. Variable-size values go through beginField, which reserves a
 * long-form size slot, and finishField, which goes back and fills that slot once the data's length
 * is known. Nullable writers first call skipNull, which either writes a size-0 header or leaves
 * the field out. An object's fields are bracketed by beginObjectHeader and finishObjectHeader,
 * which use the same reserve-and-fill steps with the OBJECT_HEADER id.
 */
package org.norreria.wear.ows.internal.safeparcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Writes safe-parcel fields: each field starts with a header int holding its id in the low 16 bits
 * and its byte size in the high 16 bits (0xffff, then a separate size int, when it does not fit).
 * An object is framed by {@link #beginObjectHeader} and {@link #finishObjectHeader}, so a reader
 * can skip fields it does not know.
 */
public final class SafeParcelWriter {
    /** Field id that marks the header of a whole object. */
    static final int OBJECT_HEADER = 0x4f45;

    private SafeParcelWriter() {
    }

    private static void writeHeader(Parcel parcel, int id, int size) {
        // Sizes of 0xffff and up take the long form, because a high half of 0xffff is how the
        // reader spots a separate size int. For example, size 65535 becomes 0xffff0000|id followed
        // by 65535.
        if (size >= 0xffff) {
            parcel.writeInt(0xffff0000 | id);
            parcel.writeInt(size);
        } else {
            // Short form: size 4 with id 3 packs to 0x00040003.
            parcel.writeInt((size << 16) | id);
        }
    }

    /** Writes a header with a size to be filled in by {@link #finishField}; returns where the data starts. */
    private static int beginField(Parcel parcel, int id) {
        // This is always the long form, since the size is not known yet. The 0 written next is the
        // placeholder that finishField overwrites, and the returned position is where the data
        // begins.
        parcel.writeInt(0xffff0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder size int written by beginField. After it is patched with
        // the data length, the position returns to end so later writes append after this field.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Returns true when the caller must stop because value is null. With writeNull the field is a
     * bare header of size 0, which the reader returns as null; without it nothing is written and
     * the reader never sees this id.
     */
    private static boolean skipNull(Parcel parcel, int id, Object value, boolean writeNull) {
        if (value != null) {
            return false;
        }
        if (writeNull) {
            writeHeader(parcel, id, 0);
        }
        return true;
    }

    /**
     * The returned start must be passed to finishObjectHeader after all of the object's fields are
     * written; the stored size is the byte count of everything written in between.
     */
    public static int beginObjectHeader(Parcel parcel) {
        return beginField(parcel, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeByte(Parcel parcel, int id, byte value) {
        writeHeader(parcel, id, 4);
        // The byte is widened to a whole int with size 4, matching the 4 bytes readByte checks
        // for.
        parcel.writeInt(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        // beginField must come before the data and finishField after it, or the size patched into
        // the header would not cover the written bytes.
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, start);
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeStrongBinder(value);
        finishField(parcel, start);
    }

    public static void writeByteArray(Parcel parcel, int id, byte[] value, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeByteArray(value);
        finishField(parcel, start);
    }

    public static void writeStringArray(Parcel parcel, int id, String[] value, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeStringArray(value);
        finishField(parcel, start);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeBundle(value);
        finishField(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = beginField(parcel, id);
        // The value writes itself with the given flags inside the reserved field, and finishField
        // measures whatever length it wrote.
        value.writeToParcel(parcel, flags);
        finishField(parcel, start);
    }

    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int id, T[] value, int flags, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeTypedArray(value, flags);
        finishField(parcel, start);
    }

    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> value, boolean writeNull) {
        if (skipNull(parcel, id, value, writeNull)) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeTypedList(value);
        finishField(parcel, start);
    }
}
