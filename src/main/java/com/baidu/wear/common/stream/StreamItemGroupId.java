/*
 * Identifies a notification group by package name plus group name. The timestamp inherited from
 * StreamItemId is carried along, but equals, hashCode and compareItem ignore it. The type is
 * Parcelable, so writeToParcel and the private Parcel constructor must keep the same field order:
 * package, timestamp, group.
 */
package com.baidu.wear.common.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Identifies a group of notifications of one package.
 */
public class StreamItemGroupId extends StreamItemId {

    public static final Parcelable.Creator<StreamItemGroupId> CREATOR = new Creator<StreamItemGroupId>() {

        @Override
        public StreamItemGroupId[] newArray(int size) {
            return new StreamItemGroupId[size];
        }

        @Override
        public StreamItemGroupId createFromParcel(Parcel source) {
            return new StreamItemGroupId(source);
        }
    };
    public final String groupName;

    private StreamItemGroupId(Parcel source) {
        super(source.readString(), source.readLong());
        this.groupName = source.readString();
    }

    public StreamItemGroupId(String packageName, String groupName, long timestamp) {
        super(packageName, timestamp);
        this.groupName = groupName;
    }

    @Override
    public int compareTo(StreamItemId o) {
        return compareItem(o);
    }

    /**
     * Orders by package name, then by group name; for example ("a","x") sorts before ("a","y").
     * Against any other StreamItemId subtype it returns 1, so group ids sort after those;
     * groupName must be non-null here and in equals.
     */
    public int compareItem(StreamItemId item) {
        if (item instanceof StreamItemGroupId) {
            StreamItemGroupId groupId = (StreamItemGroupId) item;
            int cmp = packageName.compareTo(item.packageName);
            if (cmp == 0) {
                cmp = groupName.compareTo(groupId.groupName);
            }
            return cmp;
        }
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StreamItemGroupId) {
            StreamItemGroupId other = (StreamItemGroupId) o;
            return groupName.equals(other.groupName) && packageName.equals(other.packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal ids share a hash whatever
        // their timestamps.
        return Arrays.hashCode(new Object[]{packageName, groupName});
    }

    @Override
    public String toString() {
        return "StreamItemGroupId[" + packageName + ", group=" + groupName + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeLong(timestamp);
        dest.writeString(groupName);
    }


}
