/*
 * Holds one immutable battery-history record from the watch: a version, two timestamps, a
 * battery-level byte, two state ints and a cmd byte. A record is built from a DataMap or from a
 * Parcel and written back with writeToParcel; both Parcel paths share one field order.
 */
package com.baidu.wear.app.battery;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.DataMap;

public class WearableHistoryItem implements Parcelable {
    public static final Creator<WearableHistoryItem> CREATOR = new Creator<WearableHistoryItem>() {
        public WearableHistoryItem[] newItemArray(int size) {
            return new WearableHistoryItem[size];
        }

        public WearableHistoryItem readFromParcel(Parcel source) {
            return new WearableHistoryItem(source);
        }

        @Override
        public WearableHistoryItem createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public WearableHistoryItem[] newArray(int size) {
            return newItemArray(size);
        }
    };
    /**
     * All fields are final and set once by the private constructor, so a record cannot change
     * after it is built.
     */
    public final byte batteryLevel;
    public final byte cmd;
    public final long currentTime;
    public final int state;
    public final int state2;
    public final long time;
    public final int version;

    private WearableHistoryItem(int version, long time, long currentTime, byte batteryLevel, int state, int state2, byte cmd) {
        this.version = version;
        this.time = time;
        this.currentTime = currentTime;
        this.batteryLevel = batteryLevel;
        this.state = state;
        this.state2 = state2;
        this.cmd = cmd;
    }

    private WearableHistoryItem(Parcel in) {
        // Arguments are evaluated left to right to match writeToParcel: int, long, long, byte,
        // int, int, byte.
        this(in.readInt(), in.readLong(), in.readLong(), in.readByte(), in.readInt(), in.readInt(), in.readByte());
    }

    public static WearableHistoryItem fromDataMap(DataMap map) {
        // Keys are the field names in snake_case, with battery_level and cmd read as bytes.
        return new WearableHistoryItem(map.getInt("version"), map.getLong("time"), map.getLong("current_time"), map.getByte("battery_level"), map.getInt("state"), map.getInt("state2"), map.getByte("cmd"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeLong(this.time);
        dest.writeLong(this.currentTime);
        dest.writeByte(this.batteryLevel);
        dest.writeInt(this.state);
        dest.writeInt(this.state2);
        dest.writeByte(this.cmd);
    }
}
