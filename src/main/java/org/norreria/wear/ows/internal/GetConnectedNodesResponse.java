/*
 * Carries a status code, a version and a list of NodeParcelable entries across a Parcel.
 * writeToParcel goes through writeFields, which writes ids 1 to 3 inside an object header. CREATOR
 * reads the ids back in any order and rebuilds the list with NodeParcelable.CREATOR. A field id
 * the reader doesn't know is skipped. A field that is absent leaves its default of 0 or null.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class GetConnectedNodesResponse implements SafeParcelable {
	public static final Parcelable.Creator<GetConnectedNodesResponse> CREATOR = new Parcelable.Creator() {
			public GetConnectedNodesResponse[] createArray(int size) {
				return new GetConnectedNodesResponse[size];
			}

			public GetConnectedNodesResponse readFromParcel(Parcel parcel) {
				int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);
				int _version = 0;
				List<NodeParcelable> _nodes = null;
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
							// The list is rebuilt with NodeParcelable.CREATOR, so each entry goes
							// through the node's own field-by-field parser and its own bounds
							// check.
							_nodes = SafeParcelReader.createTypedList(parcel, param, NodeParcelable.CREATOR);
							break;
						default:
							SafeParcelReader.skipUnknownField(parcel, param);
							break;
					}
				}
				// Ending anywhere other than exactly at the object's end means a nested field ran
				// past the declared length, so the read is rejected.
				if (parcel.dataPosition() == parcelableSize) {
					return new GetConnectedNodesResponse(_statusCode, _version, _nodes);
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
	 * Null if field 3 was absent. The list keeps the received order, and entries are not
	 * deduplicated even though NodeParcelable compares by id.
	 */
	public final List<NodeParcelable> nodes;

	GetConnectedNodesResponse(int statusCode, int _version, List<NodeParcelable> _nodes) {
		this.statusCode = statusCode;
		this.version = _version;
		this.nodes = _nodes;
	}

	private void writeFields(Parcel parcel, int flags) {
		int base = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.statusCode);
		SafeParcelWriter.writeInt(parcel, 2, this.version);
		// Unlike the array and parcelable writers in the sibling responses, this list writer is
		// given no flags argument.
		SafeParcelWriter.writeTypedList(parcel, 3, this.nodes, false);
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
