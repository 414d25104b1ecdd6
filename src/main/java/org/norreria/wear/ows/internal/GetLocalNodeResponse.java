/*
 * Carries a status code, a version and a single NodeParcelable describing a node, through a
 * Parcel. writeToParcel calls writeFields, which writes ids 1 to 3 inside an object header.
 * CREATOR reads those ids back in any order and skips unknown ones. A field that never arrives
 * stays at 0 or null. The node itself is decoded by NodeParcelable.CREATOR.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetLocalNodeResponse implements SafeParcelable {
	public static final Parcelable.Creator<GetLocalNodeResponse> CREATOR = new Parcelable.Creator() {
			public GetLocalNodeResponse[] createArray(int size) {
				return new GetLocalNodeResponse[size];
			}

			public GetLocalNodeResponse readFromParcel(Parcel parcel) {
				NodeParcelable _localNode = null;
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
							// Reads the whole nested node through NodeParcelable.CREATOR, which
							// applies its own header and end-position check inside this field.
							_localNode = SafeParcelReader.createParcelable(parcel, param,
									NodeParcelable.CREATOR);
							break;
						default:
							SafeParcelReader.skipUnknownField(parcel, param);
							break;
					}
				}
				// Stopping exactly on the end position confirms that no field ran past the object;
				// otherwise ParseException is thrown.
				if (parcel.dataPosition() == parcelableSize) {
					return new GetLocalNodeResponse(_statusCode, _version, _localNode);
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
	 * Null when the sender omitted field 3, so read it only after checking statusCode and null.
	 */
	public final NodeParcelable localNode;

	GetLocalNodeResponse(int statusCode, int _version, NodeParcelable _localNode) {
		this.statusCode = statusCode;
		this.version = _version;
		this.localNode = _localNode;
	}

	private void writeFields(Parcel dest, int flags) {
		int base = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeInt(dest, 1, this.statusCode);
		SafeParcelWriter.writeInt(dest, 2, this.version);
		// The flags are forwarded to the node's writer, so the nested node is written with the
		// same flags as this response.
		SafeParcelWriter.writeParcelable(dest, 3, this.localNode, flags, false);
		SafeParcelWriter.finishObjectHeader(dest, base);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeFields(dest, flags);
	}
}
