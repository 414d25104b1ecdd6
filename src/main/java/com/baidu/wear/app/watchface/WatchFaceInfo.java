/*
 * Parcelable description of one watch face: its component, label, description, preview asset,
 * rating and whether it is selected. writeToParcel and the Parcel constructor must read and write
 * fields in the same order: component, label, description, preview, rating, then the selected flag
 * packed in a boolean array. saveAsCurrent records the component's package and class names in the
 * shared data item at the "watch_face_select" current path, so the choice can be read elsewhere.
 */
package com.baidu.wear.app.watchface;

import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.baidu.wear.bws.Asset;
import com.baidu.wear.bws.DataItem;
import com.baidu.wear.bws.DataItemConverter;
import com.baidu.wear.bws.DataRequest;
import com.baidu.wear.bws.WatchFaceDataMap;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearPaths;
import com.baidu.wear.common.mobileclient.WearableClient;

public class WatchFaceInfo implements Parcelable {
	/**
	 * The selected flag goes into a boolean array of boolCount slots at boolIndex; writer and
	 * reader both use these, so the two must agree when either side changes them.
	 */
	private static int boolIndex = 0;
	private static int boolCount = 1;

	public final ComponentName component;
	public final String label;
	public final String description;
	public final Asset preview;
	public final boolean selected;
	public final double rating;

	public WatchFaceInfo(ComponentName component, String label,
			boolean selected, String description, Asset preview, double rating) {
		this.component = component;
		this.label = label;
		this.selected = selected;
		this.description = description;
		this.preview = preview;
		this.rating = rating;
	}

	/**
	 * Mirrors writeToParcel field by field; reading out of order would shift every later value.
	 */
	public WatchFaceInfo(Parcel in) {
		this.component = in.readParcelable(ComponentName.class
				.getClassLoader());
		this.label = in.readString();
		this.description = in.readString();
		this.preview = in.readParcelable(Asset.class.getClassLoader());
		this.rating = in.readDouble();

		// The array must be as long as the one written.
		boolean booleans[] = new boolean[boolCount];
		in.readBooleanArray(booleans);
		this.selected = booleans[boolIndex];
	}

	public static final Creator<WatchFaceInfo> CREATOR = new Creator<WatchFaceInfo>() {
		@Override
		public WatchFaceInfo[] newArray(int size) {
			return new WatchFaceInfo[size];
		}

		@Override
		public WatchFaceInfo createFromParcel(Parcel source) {
			return new WatchFaceInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Updates the existing data item if there is one, otherwise creates it; RemoteException and
	 * WearableException are only printed, so the caller gets no sign of failure.
	 */
	public void saveAsCurrent(Context context,String deviceId) {
		String dataPath = WearPaths.buildPath("watch_face_select",
				"/current");
		try {
			DataItem item = WearableClient.getInstance(context).dataApi().getDataItem(dataPath);
			
			DataRequest request;
			// Starting from the stored map keeps any other keys already at this path and only
			// overwrites the two component keys.
			if (item != null) {
				request = DataRequest.fromMap(DataItemConverter
						.toDataMap(item));
			}else {
				request = DataRequest.fromPath(dataPath);
			}
			WatchFaceDataMap map = request.getDataMap();
			map.putString("KEY_WATCH_FACE_PACKAGE", this.component.getPackageName());
			map.putString("KEY_WATCH_FACE_CLASS", this.component.getClassName());
			WearableClient.getInstance(context).dataApi().putDataItem(request.getDataItem());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (WearableException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(component, flags);
		out.writeString(label);
		out.writeString(description);
		out.writeParcelable(preview, flags);
		out.writeDouble(rating);

		boolean booleans[] = new boolean[boolCount];
		booleans[boolIndex] = selected;
		out.writeBooleanArray(booleans);
	}
}
