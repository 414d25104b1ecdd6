/*
 * Immutable description of one watch-face preview: component, title, asset, scale, preview URI and
 * thumbnail URL. It is Parcelable so it can travel in a Bundle, such as the confirm dialog's
 * arguments. writeToParcel and the Parcel constructor must keep the same field order. isDefault is
 * stored as a one-element boolean array.
 */
package com.baidu.wear.app.watchface;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.Asset;

public class WatchFacePreviewInfo implements Parcelable {

    public final ComponentName componentName;

    public final String className;

    public final boolean isDefault;

    public final String title;

    public final Asset asset;

    public final double scale;

    public final Uri previewUri;

    public final String thumbnailUrl;

    /**
     * The parameter order differs from the parcel order, where isDefault comes after scale.
     */
    public WatchFacePreviewInfo(
            ComponentName componentName,
            String className, boolean isDefault,
            String title,
            Asset asset, double scale, Uri previewUri,String thumbnailUrl) {
        this.componentName=componentName;
        this.className = className;
        this.isDefault = isDefault;
        this.title = title;
        this.asset = asset;
        this.scale = scale;
        this.previewUri=previewUri;
        this.thumbnailUrl=thumbnailUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one without mirroring
     * the other corrupts every field after the change.
     */
    public WatchFacePreviewInfo(Parcel parcel) {

        componentName= (ComponentName) parcel.readParcelable(ComponentName.class.getClassLoader());
        className = parcel.readString();
        title = parcel.readString();
        asset = (Asset) parcel.readParcelable(Asset.class.getClassLoader());
        scale = parcel.readDouble();
        // readBooleanArray requires an array of the written length, which is why both sides use
        // ARRAY_SIZE.
        boolean [] data=new boolean[ARRAY_SIZE];
        parcel.readBooleanArray(data);
        isDefault = data[BOOL_INDEX];
        previewUri=parcel.readParcelable(Uri.class.getClassLoader());
        thumbnailUrl=parcel.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(componentName,flags);
        dest.writeString(className);
        dest.writeString(title);
        dest.writeParcelable(asset,flags);
        dest.writeDouble(scale);
        boolean[] data = new boolean[ARRAY_SIZE];
        data[BOOL_INDEX] = isDefault;
        dest.writeBooleanArray(data);
        dest.writeParcelable(previewUri,flags);
        dest.writeString(thumbnailUrl);
    }

	/**
	 * Shared by both parcel methods, so the boolean's slot and array length match when reading and
	 * writing.
	 */
	private static int BOOL_INDEX = 0;
	private static int ARRAY_SIZE = 1;

    /**
     * The Parcelable framework uses this CREATOR to rebuild instances and arrays. Both methods
     * delegate to the Parcel constructor and a plain array allocation.
     */
    public static final Parcelable.Creator<WatchFacePreviewInfo> CREATOR = new Parcelable.Creator<WatchFacePreviewInfo>() {

        @Override
        public WatchFacePreviewInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public WatchFacePreviewInfo[] newArray(int size) {
            return newInfoArray(size);
        }

        public WatchFacePreviewInfo readFromParcel(Parcel parcel) {
            return new WatchFacePreviewInfo(parcel);
        }

        public WatchFacePreviewInfo[] newInfoArray(int size) {
            return new WatchFacePreviewInfo[size];
        }

    };
}
