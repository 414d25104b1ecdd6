/*
 * Holds one app's battery-usage row: a display name, a category, a package, an optional icon and a
 * mutable WearableBatteryStats. Entries are built from a DataMap received from the watch, passed
 * between components as Parcelables, merged through updateStats and ordered by total battery
 * percentage, largest first.
 */
package com.baidu.wear.app.battery;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.common.mobileclient.AssetLoader;
import com.baidu.wear.common.mobileclient.AssetUtils;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataMap;

public class WearableBatteryEntry implements Parcelable, Comparable<WearableBatteryEntry> {
    /**
     * The creator delegates to the two named helpers, and createFromParcel reads fields in the
     * order writeToParcel writes them.
     */
    public static final Creator<WearableBatteryEntry> CREATOR = new Creator<WearableBatteryEntry>() {
        public WearableBatteryEntry[] newEntryArray(int size) {
            return new WearableBatteryEntry[size];
        }

        public WearableBatteryEntry readFromParcel(Parcel source) {
            return new WearableBatteryEntry(source);
        }

        @Override
        public WearableBatteryEntry createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public WearableBatteryEntry[] newArray(int size) {
            return newEntryArray(size);
        }
    };
    public final Bitmap icon;
    public final String name;
    public final String packageName;
    public final int category;
    /**
     * The reference is final but the object is not: updateStats changes it in place, so every
     * holder of this stats object sees the sums.
     */
    public final WearableBatteryStats stats;

    @Override
    public int compareTo(WearableBatteryEntry another) {
        return compareByPercentage(another);
    }

    /**
     * Java evaluates arguments left to right, so these reads follow the write order of
     * writeToParcel: name, category, package, stats, icon.
     */
    private WearableBatteryEntry(Parcel in) {
        this(in.readString(), in.readInt(), in.readString(), (WearableBatteryStats) in.readParcelable(WearableBatteryStats.class.getClassLoader()), (Bitmap) in.readParcelable(Bitmap.class.getClassLoader()));
    }

    private WearableBatteryEntry(String name, int category, String packageName, WearableBatteryStats stats, Bitmap icon) {
        this.name = name;
        this.category = category;
        this.packageName = packageName;
        this.stats = stats;
        this.icon = icon;
    }

    /**
     * Adds each counter of the given stats into this entry's stats; neither this.stats nor the
     * argument may be null.
     */
    public void updateStats(WearableBatteryStats stats) {
        WearableBatteryStats mStats = this.stats;
        mStats.accumulate(stats.batteryPercentageMax, stats.batteryPercentageTotal, stats.usageTime, stats.cpuTime, stats.gpsTime, stats.wifiRunningTime, stats.cpuFgTime, stats.wakeLockTime, stats.mobileRxPackets, stats.mobileTxPackets, stats.mobileActive, stats.mobileActiveCount, stats.mobileWifiRxPackets, stats.mobileWifiTxPackets, stats.mobileRxBytes, stats.mobileTxBytes, stats.wifiRxBytes, stats.wifiTxBytes);
    }

    public static WearableBatteryEntry fromDataMap(AssetLoader loader, DataMap map) {
        Bitmap icon = null;
        WearableBatteryStats stats = WearableBatteryStats.fromDataMap(map.getDataMap("stats"));
        Asset asset = map.getAsset("icon");
        // Without an icon asset the entry keeps a null icon, and a missing package key also yields
        // null.
        if (asset != null) {
            icon = AssetUtils.bitmapFromAsset(loader, asset);
        }
        return new WearableBatteryEntry(map.getString("name"), map.getInt("category"), map.getString("package", (String) null), stats, icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.category);
        dest.writeString(this.packageName);
        dest.writeParcelable(this.stats, flags);
        dest.writeParcelable(this.icon, flags);
    }

    /**
     * The same object or equal totals give 0. Otherwise the result is 1 when rhs has the larger
     * total, so a sort puts larger totals first: this at 5.0 against rhs at 12.5 gives 7.5 > 0,
     * returns 1, and this goes after rhs.
     */
    public int compareByPercentage(WearableBatteryEntry rhs) {
        if (this == rhs || rhs.stats.batteryPercentageTotal == this.stats.batteryPercentageTotal) {
            return 0;
        }
        return rhs.stats.batteryPercentageTotal - this.stats.batteryPercentageTotal > 0.0d ? 1 : -1;
    }
}
