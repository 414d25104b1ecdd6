/*
 * Describes one capability as a node id string plus a list of NodeParcelable entries. It
 * implements CapabilityInfo and travels as three numbered fields with a version. CREATOR rebuilds
 * the list element by element through NodeParcelable.CREATOR, and writeToParcel sends it back out
 * through the same getters callers use. Only versionCode, nodeId and nodes are parcelled; lock and
 * listeners stay local, so every instance starts with listeners null.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

import org.norreria.wear.ows.CapabilityInfo;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class CapabilityInfoParcelable implements SafeParcelable, CapabilityInfo {
    public static final Parcelable.Creator<CapabilityInfoParcelable> CREATOR = new Parcelable.Creator<CapabilityInfoParcelable>() {
        public CapabilityInfoParcelable[] newArrayOf(int size) {
            return new CapabilityInfoParcelable[size];
        }

        public CapabilityInfoParcelable parseFromParcel(Parcel parcel) {
            int versionCode = 0;
            int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
            String nodeId = null;
            // This stays null if field 3 is absent, so getNodes can return null on a parsed
            // instance.
            List<NodeParcelable> nodes = null;
            while (parcel.dataPosition() < validateObjectHeader) {
                int fieldHeader = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(fieldHeader)) {
                    case 1:
                        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
                        break;
                    case 2:
                        nodeId = SafeParcelReader.readString(parcel, fieldHeader);
                        break;
                    case 3:
                        nodes = SafeParcelReader.createTypedList(parcel, fieldHeader, NodeParcelable.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                        break;
                }
            }
            // The object is built only when parsing ends exactly at the recorded end position;
            // anything else throws ParseException.
            if (parcel.dataPosition() == validateObjectHeader) {
                return new CapabilityInfoParcelable(versionCode, nodeId, nodes);
            }
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + validateObjectHeader, parcel);
        }

        @Override
        public CapabilityInfoParcelable createFromParcel(Parcel parcel) {
            return parseFromParcel(parcel);
        }

        @Override
        public CapabilityInfoParcelable[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    final int versionCode;
    private final String nodeId;
    private final List<NodeParcelable> nodes;
    private final Object lock = new Object();
    private Set<Node> listeners;

    CapabilityInfoParcelable(int versionCode, String nodeId, List<NodeParcelable> nodes) {
        this.versionCode = versionCode;
        this.nodeId = nodeId;
        this.nodes = nodes;
        this.listeners = null;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it show up in the
     * next writeToParcel.
     */
    public List<NodeParcelable> getNodes() {
        return this.nodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int objectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeString(dest, 2, getNodeId(), false);
        // Ids 1 to 3 and their writer types must stay matched with parseFromParcel, which reads
        // field 3 as a typed list through NodeParcelable.CREATOR.
        SafeParcelWriter.writeTypedList(dest, 3, getNodes(), false);
        SafeParcelWriter.finishObjectHeader(dest, objectHeader);
    }
}
