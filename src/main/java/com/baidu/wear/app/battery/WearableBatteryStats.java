/*
 * Carries the battery and resource counters for one app: two battery percentages, CPU, GPS, Wi-Fi,
 * wake-lock and mobile times, and packet and byte counts. An instance comes from a DataMap keyed
 * by snake_case names or from a Parcel, and accumulate folds later readings into it field by
 * field. writeToParcel and the Parcel constructor must list all eighteen fields in the same order
 * and with the same types, or every field after a mismatch is read from the wrong bytes.
 */
package com.baidu.wear.app.battery;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.DataMap;

public class WearableBatteryStats implements Parcelable {
    /**
     * The creator delegates to the two named helpers; createFromParcel builds through the private
     * Parcel constructor.
     */
    public static final Creator<WearableBatteryStats> CREATOR = new Creator<WearableBatteryStats>() {
        public WearableBatteryStats[] newStatsArray(int size) {
            return new WearableBatteryStats[size];
        }

        public WearableBatteryStats readFromParcel(Parcel source) {
            return new WearableBatteryStats(source);
        }

        @Override
        public WearableBatteryStats createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public WearableBatteryStats[] newArray(int size) {
            return newStatsArray(size);
        }
    };
    /**
     * The two percentages are the only double fields and mobileActiveCount is the only int; every
     * other counter is a long.
     */
    public double batteryPercentageMax;
    public double batteryPercentageTotal;
    public long cpuFgTime;
    public long cpuTime;
    public long gpsTime;
    public long mobileActive;
    public int mobileActiveCount;
    public long mobileRxBytes;
    public long mobileRxPackets;
    public long mobileTxBytes;
    public long mobileTxPackets;
    public long mobileWifiRxPackets;
    public long mobileWifiTxPackets;
    public long usageTime;
    public long wakeLockTime;
    public long wifiRunningTime;
    public long wifiRxBytes;
    public long wifiTxBytes;

    /**
     * The argument order here is the one used by accumulate, fromDataMap and the Parcel layout,
     * not the declaration order of the fields; swapping two adjacent long arguments still
     * compiles.
     */
    public WearableBatteryStats(double batteryPercentageMax, double batteryPercentageTotal, long usageTime, long cpuTime, long gpsTime, long wifiRunningTime, long cpuFgTime, long wakeLockTime, long mobileRxPackets, long mobileTxPackets, long mobileActive, int mobileActiveCount, long mobileWifiRxPackets, long mobileWifiTxPackets, long mobileRxBytes, long mobileTxBytes, long wifiRxBytes, long wifiTxBytes) {
        this.batteryPercentageMax = batteryPercentageMax;
        this.batteryPercentageTotal = batteryPercentageTotal;
        this.usageTime = usageTime;
        this.cpuTime = cpuTime;
        this.gpsTime = gpsTime;
        this.wifiRunningTime = wifiRunningTime;
        this.cpuFgTime = cpuFgTime;
        this.wakeLockTime = wakeLockTime;
        this.mobileRxPackets = mobileRxPackets;
        this.mobileTxPackets = mobileTxPackets;
        this.mobileActive = mobileActive;
        this.mobileActiveCount = mobileActiveCount;
        this.mobileWifiRxPackets = mobileWifiRxPackets;
        this.mobileWifiTxPackets = mobileWifiTxPackets;
        this.mobileRxBytes = mobileRxBytes;
        this.mobileTxBytes = mobileTxBytes;
        this.wifiRxBytes = wifiRxBytes;
        this.wifiTxBytes = wifiTxBytes;
    }

    /**
     * Adds each delta to its field, batteryPercentageMax included, which is summed rather than
     * compared: a total of 2.5 plus a delta of 1.0 becomes 3.5. Long and int sums wrap without
     * error on overflow. WearableBatteryEntry.updateStats passes in all eighteen fields of another
     * stats object.
     */
    public void accumulate(double deltaBatteryPercentageMax, double deltaBatteryPercentageTotal, long deltaUsageTime, long deltaCpuTime, long deltaGpsTime, long deltaWifiRunningTime, long deltaCpuFgTime, long deltaWakeLockTime, long deltaMobileRxPackets, long deltaMobileTxPackets, long deltaMobileActive, int deltaMobileActiveCount, long deltaMobileWifiRxPackets, long deltaMobileWifiTxPackets, long deltaMobileRxBytes, long deltaMobileTxBytes, long deltaWifiRxBytes, long deltaWifiTxBytes) {
        this.batteryPercentageMax += deltaBatteryPercentageMax;
        this.batteryPercentageTotal += deltaBatteryPercentageTotal;
        this.usageTime += deltaUsageTime;
        this.cpuTime += deltaCpuTime;
        this.gpsTime += deltaGpsTime;
        this.wifiRunningTime += deltaWifiRunningTime;
        this.cpuFgTime += deltaCpuFgTime;
        this.wakeLockTime += deltaWakeLockTime;
        this.mobileRxPackets += deltaMobileRxPackets;
        this.mobileTxPackets += deltaMobileTxPackets;
        this.mobileActive += deltaMobileActive;
        this.mobileActiveCount += deltaMobileActiveCount;
        this.mobileWifiRxPackets += deltaMobileWifiRxPackets;
        this.mobileWifiTxPackets += deltaMobileWifiTxPackets;
        this.mobileRxBytes += deltaMobileRxBytes;
        this.mobileTxBytes += deltaMobileTxBytes;
        this.wifiRxBytes += deltaWifiRxBytes;
        this.wifiTxBytes += deltaWifiTxBytes;
    }

    /**
     * Reads in exactly the sequence writeToParcel writes: two doubles, nine longs, one int for
     * mobileActiveCount, then six longs.
     */
    private WearableBatteryStats(Parcel in) {
        this.batteryPercentageMax = in.readDouble();
        this.batteryPercentageTotal = in.readDouble();
        this.usageTime = in.readLong();
        this.cpuTime = in.readLong();
        this.gpsTime = in.readLong();
        this.wifiRunningTime = in.readLong();
        this.cpuFgTime = in.readLong();
        this.wakeLockTime = in.readLong();
        this.mobileRxPackets = in.readLong();
        this.mobileTxPackets = in.readLong();
        this.mobileActive = in.readLong();
        // This single int sits between longs, and reading it with readLong would shift every later
        // field.
        this.mobileActiveCount = in.readInt();
        this.mobileWifiRxPackets = in.readLong();
        this.mobileWifiTxPackets = in.readLong();
        this.mobileRxBytes = in.readLong();
        this.mobileTxBytes = in.readLong();
        this.wifiRxBytes = in.readLong();
        this.wifiTxBytes = in.readLong();
    }

    /**
     * Keys are the field names in snake_case, read with getDouble, getLong or getInt to match each
     * field's type; the result is a new object that keeps no link to the map.
     */
    public static WearableBatteryStats fromDataMap(DataMap map) {
        return new WearableBatteryStats(map.getDouble("battery_percentage_max"), map.getDouble("battery_percentage_total"), map.getLong("usage_time"), map.getLong("cpu_time"), map.getLong("gps_time"), map.getLong("wifi_running_time"), map.getLong("cpu_fg_time"), map.getLong("wake_lock_time"), map.getLong("mobile_rx_packets"), map.getLong("mobile_tx_packets"), map.getLong("mobile_active"), map.getInt("mobile_active_count"), map.getLong("mobile_wifi_rx_packets"), map.getLong("mobile_wifi_tx_packets"), map.getLong("mobile_rx_bytes"), map.getLong("mobile_tx_bytes"), map.getLong("wifi_rx_bytes"), map.getLong("wifi_tx_bytes"));
    }

    @Override
    public int describeContents() {
        // Only primitive values are written, so there are no special contents such as file
        // descriptors to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order and types here are the contract with the Parcel constructor, so a new
        // field must go at the same position in both.
        dest.writeDouble(this.batteryPercentageMax);
        dest.writeDouble(this.batteryPercentageTotal);
        dest.writeLong(this.usageTime);
        dest.writeLong(this.cpuTime);
        dest.writeLong(this.gpsTime);
        dest.writeLong(this.wifiRunningTime);
        dest.writeLong(this.cpuFgTime);
        dest.writeLong(this.wakeLockTime);
        dest.writeLong(this.mobileRxPackets);
        dest.writeLong(this.mobileTxPackets);
        dest.writeLong(this.mobileActive);
        dest.writeInt(this.mobileActiveCount);
        dest.writeLong(this.mobileWifiRxPackets);
        dest.writeLong(this.mobileWifiTxPackets);
        dest.writeLong(this.mobileRxBytes);
        dest.writeLong(this.mobileTxBytes);
        dest.writeLong(this.wifiRxBytes);
        dest.writeLong(this.wifiTxBytes);
    }
}
