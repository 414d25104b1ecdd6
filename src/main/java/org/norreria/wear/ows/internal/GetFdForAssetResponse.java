/*
 * Carries a status code, a version and an Android ParcelFileDescriptor through a Parcel.
 * writeFields writes ids 1 to 3 inside an object header. CREATOR decodes them by id, so fields can
 * arrive in any order, and unknown ids are skipped. The descriptor field is read and written
 * through the platform's ParcelFileDescriptor parcelling, so the parcel carries an open file
 * handle rather than file bytes.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetFdForAssetResponse implements SafeParcelable {
	public static final Parcelable.Creator<GetFdForAssetResponse> CREATOR = new Parcelable.Creator() {
			public GetFdForAssetResponse[] createArray(int size) {
				return new GetFdForAssetResponse[size];
			}

			public GetFdForAssetResponse readFromParcel(Parcel parcel) {
				ParcelFileDescriptor _descriptor = null;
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
							// ParcelFileDescriptor.CREATOR takes the file descriptor out of the
							// parcel's attached descriptors, so the result refers to an open file
							// in this process.
							_descriptor = SafeParcelReader.createParcelable(parcel, param,
									ParcelFileDescriptor.CREATOR);
							break;
						default:
							SafeParcelReader.skipUnknownField(parcel, param);
							break;
					}
				}
				// Overshooting the declared end means a field consumed more bytes than the header
				// allowed; that case fails with ParseException rather than returning an object.
				if (parcel.dataPosition() == parcelableSize) {
					return new GetFdForAssetResponse(_statusCode, _version, _descriptor);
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
	 * An open file handle when present, or null if field 3 was absent. Whoever ends up holding it
	 * needs to close it to release the file.
	 */
	public final ParcelFileDescriptor descriptor;

	GetFdForAssetResponse(int statusCode, int _version, ParcelFileDescriptor _descriptor) {
		this.statusCode = statusCode;
		this.version = _version;
		this.descriptor = _descriptor;
	}

	private void writeFields(Parcel parcel, int flags) {
		int base = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.statusCode);
		SafeParcelWriter.writeInt(parcel, 2, this.version);
		// The caller's flags reach ParcelFileDescriptor.writeToParcel, where they govern how the
		// descriptor is handed over.
		SafeParcelWriter.writeParcelable(parcel, 3, this.descriptor, flags, false);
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
