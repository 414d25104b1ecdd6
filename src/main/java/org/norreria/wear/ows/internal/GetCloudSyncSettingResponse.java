/*
 * Carries a status code, a version number and an enabled flag across a Parcel as a tagged
 * safe-parcel record. writeToParcel writes the three values under field ids 1, 2 and 3 inside an
 * object header, and CREATOR reads them back by those same ids. Both sides must keep the
 * id-to-value mapping in step, because the reader decides what each value means only by its id.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetCloudSyncSettingResponse implements SafeParcelable {
	public static final Parcelable.Creator<GetCloudSyncSettingResponse> CREATOR = new Parcelable.Creator() {
		public GetCloudSyncSettingResponse[] createArray(int size) {
			return new GetCloudSyncSettingResponse[size];
		}

		// Reads tagged fields until the parcel reaches the end position returned by
		// validateObjectHeader. A field that never appears keeps its default of 0 or false.
		// Unknown ids are skipped, so a writer that adds fields still parses here.
		public GetCloudSyncSettingResponse readFromParcel(Parcel parcel) {
			boolean enabled = false;
			int _version = 0;
			int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);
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
						enabled = SafeParcelReader.readBoolean(parcel, param);
						break;
					default:
						SafeParcelReader.skipUnknownField(parcel, param);
						break;
				}
			}
			// Stopping exactly on the end position means every field stayed inside the declared
			// length. A position past it means a field overran the header, so the method throws
			// instead of returning partial data.
			if (parcel.dataPosition() == parcelableSize) {
				return new GetCloudSyncSettingResponse(_statusCode, _version, enabled);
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
	public final boolean enabled;

	GetCloudSyncSettingResponse(int statusCode, int _version, boolean _enabled) {
		this.statusCode = statusCode;
		this.version = _version;
		this.enabled = _enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The position returned here must be handed to finishObjectHeader after the last field,
		// which closes the header that the reader later checks against.
		int base = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.statusCode);
		SafeParcelWriter.writeInt(parcel, 2, this.version);
		SafeParcelWriter.writeBoolean(parcel, 3, this.enabled);
		SafeParcelWriter.finishObjectHeader(parcel, base);
	}
}
