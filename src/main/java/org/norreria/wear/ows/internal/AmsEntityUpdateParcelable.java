/*
 * Holds one attribute update for an entity: an entity id byte, an attribute id byte and a string
 * value, tagged with a version code. It crosses process boundaries as four numbered fields, which
 * CREATOR reads back in any order while skipping unknown ids. equals and hashCode both cover all
 * four fields, so two parsed updates with the same contents compare equal and hash alike.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.entity.Preconditions;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public final class AmsEntityUpdateParcelable implements SafeParcelable {
    public static final Parcelable.Creator<AmsEntityUpdateParcelable> CREATOR = new Parcelable.Creator<AmsEntityUpdateParcelable>() {
        public AmsEntityUpdateParcelable[] newArrayOf(int size) {
            return new AmsEntityUpdateParcelable[size];
        }

        public AmsEntityUpdateParcelable parseFromParcel(Parcel parcel) {
            int versionCode = 0;
            int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
            // Both ids default to 0 and the value to null when their fields are missing from the
            // parcel.
            byte entityId = (byte) 0;
            byte attributeId = (byte) 0;
            String value = null;
            while (parcel.dataPosition() < validateObjectHeader) {
                int fieldHeader = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(fieldHeader)) {
                    case 1:
                        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
                        break;
                    case 2:
                        entityId = SafeParcelReader.readByte(parcel, fieldHeader);
                        break;
                    case 3:
                        attributeId = SafeParcelReader.readByte(parcel, fieldHeader);
                        break;
                    case 4:
                        value = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                        break;
                }
            }
            // Any read that overshoots the object's end position fails here with ParseException
            // rather than yielding an update.
            if (parcel.dataPosition() == validateObjectHeader) {
                return new AmsEntityUpdateParcelable(versionCode, entityId, attributeId, value);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + validateObjectHeader, parcel);
        }

        @Override
        public AmsEntityUpdateParcelable createFromParcel(Parcel parcel) {
            return parseFromParcel(parcel);
        }

        @Override
        public AmsEntityUpdateParcelable[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    /**
     * Only entityId is not final, so it can change after construction. Because equals and hashCode
     * read it, changing it while the object sits in a hash set or map leaves the object filed
     * under its old hash.
     */
    byte entityId;
    final int versionCode;
    final byte attributeId;
    final String value;

    AmsEntityUpdateParcelable(int versionCode, byte entityId, byte attributeId, String value) {
        this.versionCode = versionCode;
        this.entityId = entityId;
        this.attributeId = attributeId;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field ids 1 to 4 and their writer types must stay in step with the cases in
        // parseFromParcel.
        int objectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeByte(dest, 2, this.entityId);
        SafeParcelWriter.writeByte(dest, 3, this.attributeId);
        SafeParcelWriter.writeString(dest, 4, this.value, false);
        SafeParcelWriter.finishObjectHeader(dest, objectHeader);
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        // The getClass comparison rejects any other class. Since this class is final, only exact
        // instances reach the field checks.
        if (another == null || getClass() != another.getClass()) {
            return false;
        }
        if (!(another instanceof AmsEntityUpdateParcelable)) {
            return false;
        }
        AmsEntityUpdateParcelable anotherAmsEntityUpdateParcelable = (AmsEntityUpdateParcelable) another;
        // Ints and bytes are boxed so that every field goes through the same Preconditions.equal
        // helper. Any field added here needs the matching term in hashCode.
        return Preconditions.equal(Integer.valueOf(this.versionCode), Integer.valueOf(anotherAmsEntityUpdateParcelable.versionCode)) && Preconditions.equal(Byte.valueOf(this.entityId), Byte.valueOf(anotherAmsEntityUpdateParcelable.entityId)) && Preconditions.equal(Byte.valueOf(this.attributeId), Byte.valueOf(anotherAmsEntityUpdateParcelable.attributeId)) && Preconditions.equal(this.value, anotherAmsEntityUpdateParcelable.value);
    }

    @Override
    public int hashCode() {
        // Uses a base-31 combination. For example, version 1, entity 2 and attribute 3 give
        // ((1*31+2)*31+3)*31 = 31806, plus value.hashCode() (0 when value is null). Bytes are
        // sign-extended, so a negative id lowers the sum.
        return (((((this.versionCode * 31) + this.entityId) * 31) + this.attributeId) * 31) + (this.value == null ? 0 : this.value.hashCode());
    }

    @Override
    public String toString() {
        return "AmsEntityUpdateParcelable(mVersionCode=" + this.versionCode + ", mEntityId=" + this.entityId + ", mAttributeId=" + this.attributeId + ", mValue='" + this.value + "'}";
    }
}
