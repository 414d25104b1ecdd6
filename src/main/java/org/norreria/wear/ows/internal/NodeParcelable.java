/*
 * Describes a node by id, display name, hop count and a nearby flag, serves those values through
 * the Node interface, and moves them through a Parcel. writeFields writes ids 1 to 5 inside an
 * object header by calling the getters. CREATOR reads the ids back in any order, skips unknown
 * ones and leaves missing fields at null, 0 or false. Identity is the node id alone: equals and
 * hashCode both use only nodeId, so the other fields never affect equality.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class NodeParcelable implements SafeParcelable, Node {
	public static final Parcelable.Creator<NodeParcelable> CREATOR = new Parcelable.Creator() {
		public NodeParcelable[] createArray(int size) {
			return new NodeParcelable[size];
		}

		public NodeParcelable readFromParcel(Parcel parcel) {
			String _displayName = null;
			int _version = 0;
			int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);
			String _id = null;
			int _hops = 0;
			boolean _isNearby = false;
			// Field 1 is the version and fields 2 to 5 follow the order used in writeFields, so
			// both methods must change together.
			while (parcel.dataPosition() < parcelableSize) {
				int param = SafeParcelReader.readHeader(parcel);
				switch (SafeParcelReader.getFieldId(param)) {
					case 1:
						_version = SafeParcelReader.readInt(parcel, param);
						break;
					case 2:
						_id = SafeParcelReader.readString(parcel, param);
						break;
					case 3:
						_displayName = SafeParcelReader.readString(parcel, param);
						break;
					case 4:
						_hops = SafeParcelReader.readInt(parcel, param);
						break;
					case 5:
						_isNearby = SafeParcelReader.readBoolean(parcel, param);
						break;
					default:
						SafeParcelReader.skipUnknownField(parcel, param);
						break;
				}
			}
			// Any overshoot past the object's end means a field overran the header, and the method
			// throws instead of building a partial node.
			if (parcel.dataPosition() == parcelableSize) {
				return new NodeParcelable(_version, _id, _displayName, _hops, _isNearby);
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
	public final int version;
	public final String nodeId;
	public final String displayName;
	private final int hops;
	private final boolean nearby;

	NodeParcelable(int _version, String id, String displayName, int hops, boolean isNearby) {
		this.version = _version;
		this.nodeId = id;
		this.displayName = displayName;
		this.hops = hops;
		this.nearby = isNearby;
	}

	private void writeFields(Parcel dest, int flags) {
		int base = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeInt(dest, 1, this.version);
		// Values come through the getters rather than the fields. getId and getDisplayName are
		// final, but a subclass overriding getHops or isNearby would change what gets written.
		SafeParcelWriter.writeString(dest, 2, getId(), false);
		SafeParcelWriter.writeString(dest, 3, getDisplayName(), false);
		SafeParcelWriter.writeInt(dest, 4, getHops());
		SafeParcelWriter.writeBoolean(dest, 5, isNearby());
		SafeParcelWriter.finishObjectHeader(dest, base);
	}

	@Override
	public final String getId() {
		return this.nodeId;
	}

	public final String getDisplayName() {
		return this.displayName;
	}

	public int getHops() {
		return this.hops;
	}

	public boolean isNearby() {
		return this.nearby;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// Nodes are equal when their ids match
	@Override
	public boolean equals(Object object) {
		// Only nodeId is compared. For example, two nodes with id "a" but hops 1 and 2 are equal,
		// and a node is never equal to a different Node implementation.
		return !(object instanceof NodeParcelable) ? false : ((NodeParcelable) object).nodeId
			.equals(this.nodeId);
	}

	@Override
	public int hashCode() {
		// Hashing the same single field that equals compares keeps equal nodes in the same bucket
		// when used in sets or as map keys.
		return this.nodeId.hashCode();
	}

	@Override
	public String toString() {
		// For example, a node named Watch with id "a", 1 hop and nearby true prints as Node{Watch,
		// id=a, hops=1, isNearby=true}.
		return "Node{" + this.displayName + ", id=" + this.nodeId + ", hops=" + this.hops + ", isNearby=" + this.nearby + "}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeFields(dest, flags);
	}
}
