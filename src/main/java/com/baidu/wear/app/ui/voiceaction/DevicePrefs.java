/*
 * Carries the connected device's setup data: product name, source MAC and name, OEM companion
 * package and minimum version, node id, and whether a product image was supplied. fromOemData
 * builds an instance from an OEM setup data item, and the Parcelable methods let it pass between
 * components. writeToParcel and the private Parcel constructor must write and read the fields in
 * the same order.
 */
package com.baidu.wear.app.ui.voiceaction;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.DataMapItem;

/**
 * Holds configuration information about the connected device, read from its OEM setup data.
 */
public class DevicePrefs implements Parcelable {
    public final String productName;
    public final String sourceMac;
    public final String sourceName;
    public final String nodeId;
    public final String oemPackage;
    public final int oemMinVersion;
    public final boolean hasHero;

    /**
     * Reads in exactly the order writeToParcel writes: product name, MAC, OEM package, version,
     * source name, node id, then a one-element boolean array. This order differs from the field
     * declaration order, so both methods must change together.
     */
    private DevicePrefs(Parcel source) {
        this.productName = source.readString();
        this.sourceMac = source.readString();
        this.oemPackage = source.readString();
        this.oemMinVersion = source.readInt();
        this.sourceName = source.readString();
        this.nodeId = source.readString();
        // The boolean travels as a one-element array, and readBooleanArray needs an array of the
        // length that was written.
        final boolean[] boolArray = new boolean[1];
        source.readBooleanArray(boolArray);
        this.hasHero = boolArray[0];
    }

    public DevicePrefs(String product,
                       String mac,
                       String oem,
                       int oemVersion,
                       boolean hero,
                       String sourceName,
                       String nodeId) {
        this.productName = product;
        this.sourceMac = mac;
        this.oemPackage = oem;
        this.oemMinVersion = oemVersion;
        this.hasHero = hero;
        this.sourceName = sourceName;
        this.nodeId = nodeId;
    }

    private static String getUriAuthority(DataMapItem item) {
        String addr = "";

        final Uri itemUri = item.getUri();
        if (itemUri != null) {
            addr = itemUri.getAuthority();
        }
        return addr;
    }

    public static DevicePrefs fromOemData(DataMapItem oemData) {
        String oemPkg = oemData.getDataMap().getString("oem_companion_pkg");
        // A value of -1 marks a missing version, and hasOemVersion checks for it.
        int oemVersion = oemData.getDataMap().getInt("oem_companion_min_version", -1);
        String sourceMac = oemData.getDataMap().getString("source_mac");
        String sourceName = oemData.getDataMap().getString("source_name");

        // hasHero is true only when a product_image asset is present. The two branches differ only
        // in that flag.
        if (oemData.getDataMap().getAsset("product_image") != null) {
            return new DevicePrefs(oemData.getDataMap().getString("product_name"),
                                   sourceMac,
                                   oemPkg,
                                   oemVersion,
                                   true,
                                   sourceName,
                                   getUriAuthority(oemData));
        } else {
        return new DevicePrefs(oemData.getDataMap().getString("product_name"),
                               sourceMac,
                               oemPkg,
                               oemVersion,
                               false,
                               sourceName,
                               getUriAuthority(oemData));
        }
    }

    public int describeContents() {
        return 0;
    }

    public boolean hasOemVersion() {
        return this.oemMinVersion != -1;
    }

    public boolean hasOem() {
        // A null package means the setup data had no oem_companion_pkg entry.
        return this.oemPackage != null;
    }

    @Override
    public String toString() {
        return String.format("\"%s\" bt=\"%s\" (%s) hasoem=%s hasoemv=%s hashero=%s nodeid=%s",
                this.productName,
                this.sourceName,
                this.sourceMac,
                this.hasOem(),
                this.hasOemVersion(),
                this.hasHero,
                this.nodeId);
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.productName);
        parcel.writeString(this.sourceMac);
        parcel.writeString(this.oemPackage);
        parcel.writeInt(this.oemMinVersion);
        parcel.writeString(this.sourceName);
        parcel.writeString(this.nodeId);
        parcel.writeBooleanArray(new boolean[]{this.hasHero});
    }

    public static final Parcelable.Creator<DevicePrefs> CREATOR = new Parcelable.Creator() {

        public DevicePrefs createFromParcel(Parcel parcel) {
            return new DevicePrefs(parcel);
        }

        public DevicePrefs[] newArray(int count) {
            return new DevicePrefs[count];
        }
    };
}
