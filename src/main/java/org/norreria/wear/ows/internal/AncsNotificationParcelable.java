/*
 * Carries one notification record across a Binder call and exposes it through the NotificationInfo
 * interface. It holds a version code, an int id, six strings (display name, app id, date-time,
 * text, title and subtitle) and four bytes (category count, event id, event flags and category
 * id), each tagged with a fixed field number from 1 to 12. writeFields emits them in id order, and
 * CREATOR reads them back in whatever order they arrive, leaving missing ones at 0 or null.
 * toString lists every field except the version code.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.notification.NotificationInfo;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class AncsNotificationParcelable implements NotificationInfo, SafeParcelable {
    final String appId;
    final String dateTime;
    /**
     * displayName and id are public and not final, so code can change them after parsing;
     * writeFields sends the changed values.
     */
    public String displayName;
    byte categoryCount;
    byte categoryId;
    byte eventFlags;
    public int id;
    byte eventId;
    final String notificationText;
    final String subtitle;
    final String title;

    final int versionCode;
    public static final Parcelable.Creator<AncsNotificationParcelable> CREATOR = new Parcelable.Creator<AncsNotificationParcelable>() {
        public AncsNotificationParcelable[] newArrayOf(int size) {
            return new AncsNotificationParcelable[size];
        }

        // Locals start at 0 or null, and any field absent from the parcel keeps that value.
        public AncsNotificationParcelable parseFromParcel(Parcel parcel) {
            byte categoryId = (byte) 0;
            int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
            String displayName = null;
            String appId = null;
            String dateTime = null;
            String notificationText = null;
            String title = null;
            String subtitle = null;
            byte eventFlags = (byte) 0;
            byte eventId = (byte) 0;
            byte categoryCount = (byte) 0;
            int id = 0;
            int versionCode = 0;
            while (parcel.dataPosition() < validateObjectHeader) {
                int fieldHeader = SafeParcelReader.readHeader(parcel);
                // Each case reads with the counterpart of the writer call used for the same id in
                // writeFields: readInt for 1 and 2, readString for 3 to 8 and readByte for 9 to
                // 12.
                switch (SafeParcelReader.getFieldId(fieldHeader)) {
                    case 1:
                        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
                        break;
                    case 2:
                        id = SafeParcelReader.readInt(parcel, fieldHeader);
                        break;
                    case 3:
                        displayName = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 4:
                        appId = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 5:
                        dateTime = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 6:
                        notificationText = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 7:
                        title = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 8:
                        subtitle = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 9:
                        categoryCount = SafeParcelReader.readByte(parcel, fieldHeader);
                        break;
                    case 10:
                        eventId = SafeParcelReader.readByte(parcel, fieldHeader);
                        break;
                    case 11:
                        eventFlags = SafeParcelReader.readByte(parcel, fieldHeader);
                        break;
                    case 12:
                        categoryId = SafeParcelReader.readByte(parcel, fieldHeader);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                        break;
                }
            }
            if (parcel.dataPosition() == validateObjectHeader) {
                // The constructor takes its arguments in a different order from the field ids.
                // appId comes before displayName, and the bytes arrive as eventId, eventFlags,
                // categoryId, categoryCount. Swapping two same-typed arguments here would still
                // compile but would silently mix up fields.
                return new AncsNotificationParcelable(versionCode, id, appId, dateTime, notificationText, title, subtitle, displayName, eventId, eventFlags, categoryId, categoryCount);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + validateObjectHeader, parcel);
        }

        @Override
        public AncsNotificationParcelable createFromParcel(Parcel parcel) {
            return parseFromParcel(parcel);
        }

        @Override
        public AncsNotificationParcelable[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * The constructor is package-private, so code outside this package gets instances only through
     * CREATOR.
     */
    AncsNotificationParcelable(int versionCode, int id, String appId, String dateTime, String notificationText, String title, String subtitle, String displayName, byte eventId, byte eventFlags, byte categoryId, byte categoryCount) {
        this.versionCode = versionCode;
        this.id = id;
        this.appId = appId;
        this.dateTime = dateTime;
        this.notificationText = notificationText;
        this.title = title;
        this.subtitle = subtitle;
        this.categoryCount = categoryCount;
        this.eventId = eventId;
        this.eventFlags = eventFlags;
        this.categoryId = categoryId;
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
    }

    /**
     * Ids 1 to 12 are written in ascending order. The reader dispatches by id rather than by
     * position, but each id's writer type must still match its reader case.
     */
    private void writeFields(Parcel dest, int flags) {
        int objectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, versionCode);
        SafeParcelWriter.writeInt(dest, 2, id);
        SafeParcelWriter.writeString(dest, 3, this.displayName, false);
        SafeParcelWriter.writeString(dest, 4, this.appId, false);
        SafeParcelWriter.writeString(dest, 5, this.dateTime, false);
        SafeParcelWriter.writeString(dest, 6, this.notificationText, false);
        SafeParcelWriter.writeString(dest, 7, this.title, false);
        SafeParcelWriter.writeString(dest, 8, this.subtitle, false);
        SafeParcelWriter.writeByte(dest, 9, this.categoryCount);
        SafeParcelWriter.writeByte(dest, 10, this.eventId);
        SafeParcelWriter.writeByte(dest, 11, this.eventFlags);
        SafeParcelWriter.writeByte(dest, 12, this.categoryId);
        SafeParcelWriter.finishObjectHeader(dest, objectHeader);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mAppId=").append(this.appId).append(",mDateTime=").append(this.dateTime).append(",mDisplayName=").append(this.displayName).append(",mId=").append(this.id).append(",mNotificationText=").append(this.notificationText).append(",mSubtitle=").append(this.subtitle).append(",mTitle=").append(this.title).append(",mCategoryCount=").append(this.categoryCount).append(",mCategoryId=").append(this.categoryId).append(",mEventFlags=").append(this.eventFlags).append(",mEventId=").append(this.eventId);
        return stringBuilder.toString();
    }
}
