/*
 * Carries a status code, a version and one nested DataItemParcelable across a Parcel. writeFields
 * wraps ids 1 to 3 in an object header. CREATOR reads them back by id, skipping any id it doesn't
 * know and leaving missing values at 0 or null. The nested item is parsed by its own CREATOR, so
 * its layout is defined in that class rather than here.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetDataItemResponse implements SafeParcelable {
	public static final Parcelable.Creator<GetDataItemResponse> CREATOR = new Parcelable.Creator() {
			public GetDataItemResponse[] createArray(int size) {
				return new GetDataItemResponse[size];
			}

			public GetDataItemResponse readFromParcel(Parcel parcel) {
				DataItemParcelable _dataItem = null;
				int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);
				int _version = 0;
				int _statusCode = 0;
				while (parcel.dataPosition() < parcelableSize) {
					int param = SafeParcelReader.readHeader(parcel);
					switch (SafeParcelReader.getFieldId(param)) {
						case 1:
							_statusCode = SafeParcelReader.readInt(parcel, param);
							break;
						case 2:
							_version = SafeParcelReader.readInt(parcel, param);
							break;
						case 3:
							// The nested item occupies a single field. DataItemParcelable.CREATOR
							// parses its contents within that field's bounds before the loop moves
							// on.
							_dataItem = SafeParcelReader.createParcelable(parcel, param, DataItemParcelable.CREATOR);
							break;
						default:
							SafeParcelReader.skipUnknownField(parcel, param);
							break;
					}
				}
				// A position exactly at the end shows that the outer header and every nested field
				// agree on length; any overshoot raises ParseException.
				if (parcel.dataPosition() == parcelableSize) {
					return new GetDataItemResponse(_statusCode, _version, _dataItem);
				}
				throw new SafeParcelReader.ParseException("Overread allowed size end=" + parcelableSize, parcel);
			}

			@Override
			public Object createFromParcel(Parcel parcel) {
				return readFromParcel(parcel);
			}

			@Override
			public Object[] newArray(int size) {
				return createArray(size);
			}
		};
	public final int statusCode;
	public final int version;
	/**
	 * Null when the sender left out field 3, for example when no item was found alongside a
	 * non-success status code.
	 */
	public final DataItemParcelable dataItem;

	GetDataItemResponse(int statusCode, int _version, DataItemParcelable _dataItem) {
		this.statusCode = statusCode;
		this.version = _version;
		this.dataItem = _dataItem;
	}

	private void writeFields(Parcel parcel, int flags) {
		int base = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.statusCode);
		SafeParcelWriter.writeInt(parcel, 2, this.version);
		// The flags from writeToParcel are forwarded so the nested item is written with the same
		// flags as this response.
		SafeParcelWriter.writeParcelable(parcel, 3, this.dataItem, flags, false);
		SafeParcelWriter.finishObjectHeader(parcel, base);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		writeFields(parcel, flags);
	}
}
