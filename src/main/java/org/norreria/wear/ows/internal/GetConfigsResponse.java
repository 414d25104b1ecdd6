/*
 * Carries a status code, a version and an array of ConnectionConfiguration objects through a
 * Parcel. writeToParcel delegates to writeFields, which writes field ids 1 to 3 inside one object
 * header. CREATOR's readFromParcel decodes the same ids and builds the array element by element
 * with ConnectionConfiguration.CREATOR. Unknown ids are skipped, and a missing field leaves its
 * default of 0 or null.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetConfigsResponse implements SafeParcelable {
	public static final Parcelable.Creator<GetConfigsResponse> CREATOR = new Parcelable.Creator() {
			public GetConfigsResponse[] createArray(int size) {
				return new GetConfigsResponse[size];
			}

			public GetConfigsResponse readFromParcel(Parcel parcel) {
				int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);
				int _version = 0;
				ConnectionConfiguration[] _configurations = null;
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
							// Each element is parsed by ConnectionConfiguration's own CREATOR, so
							// a change to that class's layout changes how this field decodes.
							_configurations = SafeParcelReader.createTypedArray(parcel, param,
									ConnectionConfiguration.CREATOR);
							break;
						default:
							SafeParcelReader.skipUnknownField(parcel, param);
							break;
					}
				}
				// If a field overran the length declared in the header, the position ends up past
				// parcelableSize and parsing fails with ParseException.
				if (parcel.dataPosition() == parcelableSize) {
					return new GetConfigsResponse(_statusCode, _version, _configurations);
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
	 * Null when the parcel carried no field 3, so callers must check before iterating.
	 */
	public final ConnectionConfiguration[] configurations;

	GetConfigsResponse(int statusCode, int _version, ConnectionConfiguration[] _configurations) {
		this.statusCode = statusCode;
		this.version = _version;
		this.configurations = _configurations;
	}

	private void writeFields(Parcel parcel, int flags) {
		int base = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.statusCode);
		SafeParcelWriter.writeInt(parcel, 2, this.version);
		// The caller's flags are passed down so that each configuration is written with the same
		// flags as this object.
		SafeParcelWriter.writeTypedArray(parcel, 3, this.configurations, flags, false);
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
