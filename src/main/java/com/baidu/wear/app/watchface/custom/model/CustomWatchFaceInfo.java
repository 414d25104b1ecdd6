/*
 * Carries one watch face's identity (name, package, class, version) and its resource name, version
 * and URL plus a default config string, and is Parcelable so it can pass between Android
 * components. writeToParcel and the private Parcel constructor form a pair that must move the same
 * fields in the same order, and CREATOR is the entry point Android uses to rebuild instances.
 */
package com.baidu.wear.app.watchface.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomWatchFaceInfo implements Parcelable {

    public String watchfaceName;
    public String watchfacePackage;
    public String watchfaceClassName;
    public int watchfaceVersion;
    public String resName;
    public int resVersion;
    public String resUrl;
    public String defaultConfig;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel values are read back by position, so this order must match the constructor
        // exactly; swapping two writes would shift every later field.
        out.writeString(watchfaceName);
        out.writeString(watchfacePackage);
        out.writeString(watchfaceClassName);
        out.writeInt(watchfaceVersion);
        out.writeString(resName);
        out.writeInt(resVersion);
        out.writeString(resUrl);
        out.writeString(defaultConfig);
    }

    /**
     * Android looks up a public static field with exactly this name to unparcel the type, so it
     * must not be renamed.
     */
    public static final Parcelable.Creator<CustomWatchFaceInfo> CREATOR
            = new Parcelable.Creator<CustomWatchFaceInfo>() {
        public CustomWatchFaceInfo createFromParcel(Parcel in) {
            return new CustomWatchFaceInfo(in);
        }

        public CustomWatchFaceInfo[] newArray(int size) {
            return new CustomWatchFaceInfo[size];
        }
    };

    /**
     * As the only declared constructor is private, code outside this class cannot use new on it.
     */
    private CustomWatchFaceInfo(Parcel in) {
        watchfaceName = in.readString();
        watchfacePackage = in.readString();
        watchfaceClassName = in.readString();
        watchfaceVersion = in.readInt();
        resName = in.readString();
        resVersion = in.readInt();
        resUrl = in.readString();
        defaultConfig = in.readString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("watchfaceName = ").append(watchfaceName)
                .append(",Package = ").append(watchfacePackage).append(",")
                .append("watchfaceClassName = ").append(watchfaceClassName).append(",")
                .append("watchfaceVersion = ").append(watchfaceVersion).append(",")
                .append("resName = ").append(resName).append(",")
                .append("resVersion = ").append(resVersion).append(",")
                .append("resUrl= ").append(resUrl).append(",")
                .append("defCfg = ").append(defaultConfig);
        return builder.toString();
    }

}
