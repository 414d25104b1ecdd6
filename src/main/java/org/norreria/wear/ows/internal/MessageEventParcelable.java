/*
 * Represents a received message, made of a source node id, a path and a byte payload, and exposes
 * them through the WearMessageEvent getters. writeFields writes two ints and three values under
 * ids 1 to 5 inside an object header. CREATOR decodes the same ids. Field 1 lands in version and
 * field 2 in flags, matching the order writeFields emits them, so a write followed by a read gives
 * back the same values. Missing fields stay at 0 or null.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.WearMessageEvent;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class MessageEventParcelable implements SafeParcelable, WearMessageEvent {
	public static final Parcelable.Creator<MessageEventParcelable> CREATOR = new Parcelable.Creator() {
			public MessageEventParcelable[] createArray(int size) {
				return new MessageEventParcelable[size];
			}

			public MessageEventParcelable readFromParcel(Parcel parcel) {
				int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);
				int _version = 0;
				byte[] _data = null;
				String _path = null;
				String _sourceId = null;
				int _requestId = 0;
				// Loops until the end position from validateObjectHeader. Fields may arrive in any
				// order, and unknown ids are skipped.
				while (parcel.dataPosition() < parcelableSize) {
					int param = SafeParcelReader.readHeader(parcel);
					switch (SafeParcelReader.getFieldId(param)) {
						case 1:
							_requestId = SafeParcelReader.readInt(parcel, param);
							break;
						case 2:
							_version = SafeParcelReader.readInt(parcel, param);
							break;
						case 3:
							_sourceId = SafeParcelReader.readString(parcel, param);
							break;
						case 4:
							_path = SafeParcelReader.readString(parcel, param);
							break;
						case 5:
							// The payload arrives as a raw byte array; it stays null if field 5
							// was not sent.
							_data = SafeParcelReader.createByteArray(parcel, param);
							break;
						default:
							SafeParcelReader.skipUnknownField(parcel, param);
							break;
					}
				}
				if (parcel.dataPosition() == parcelableSize) {
					// The first two arguments fill the constructor's version and flags slots in
					// that order, so field 1 becomes version and field 2 becomes flags.
					return new MessageEventParcelable(_requestId, _version, _sourceId, _path,
							_data);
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
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly.
	 */
	final int version;
	private final int flags;
	private final String sourceNodeId;
	private final String path;
	private final byte[] data;

	MessageEventParcelable(int _version, int _flags, String _sourceId, String _path,
	                       byte[] _data) {
		this.version = _version;
		this.flags = _flags;
		this.sourceNodeId = _sourceId;
		this.path = _path;
		this.data = _data;
	}

	private void writeFields(Parcel parcel, int flags) {
		int base = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.version);
		SafeParcelWriter.writeInt(parcel, 2, this.flags);
		SafeParcelWriter.writeString(parcel, 3, this.sourceNodeId, false);
		SafeParcelWriter.writeString(parcel, 4, this.path, false);
		// Unlike the two strings written just above, the payload is written with true as the last
		// argument.
		SafeParcelWriter.writeByteArray(parcel, 5, this.data, true);
		SafeParcelWriter.finishObjectHeader(parcel, base);
	}

	@Override
	public String getSourceNodeId() {
		return this.sourceNodeId;
	}

	@Override
	public byte[] getData() {
		// Returns the stored array itself, not a copy, so a caller that changes its bytes changes
		// this event's payload.
		return this.data;
	}

	@Override
	public String getPath() {
		return this.path;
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
