/*
 * Carries a result code and the list of currently connected nodes across a Parcel. writeFields
 * emits version, code and the node list as fields 1 to 3. CREATOR reads them back by id and
 * rebuilds the list with NodeParcelable.CREATOR.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the result of a request to get all of the nodes that are currently connected.
 */
public class GetConnectedNodesResponse implements SafeParcelable {
    /**
     * Always 1 for objects made with the public constructor. Otherwise it holds whatever field 1
     * contained, or 0 if that field was absent.
     */
    public final int version;

    public final int code;

    /** Nodes that are currently connected. */
    public final List<NodeParcelable> nodes;

    public static final Parcelable.Creator<GetConnectedNodesResponse> CREATOR
            = new Parcelable.Creator<GetConnectedNodesResponse>() {
        @Override
        public GetConnectedNodesResponse createFromParcel(Parcel parcel) {
            // Fields are read until the parcel reaches this position, so their order on the wire
            // does not matter, and unknown ids are skipped.
            int headerEnd = SafeReader.readObjectHeader(parcel);
            int version = 0;
            int code = 0;
            ArrayList<NodeParcelable> nodes = null;
            while (parcel.dataPosition() < headerEnd) {
                int fieldHeader = SafeReader.readFieldHeader(parcel);
                switch (SafeReader.getFieldId(fieldHeader)) {
                case 1:
                    version = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    code = SafeReader.readInt(parcel, fieldHeader);
                    break;
                case 3:
                    // The list is rebuilt with NodeParcelable.CREATOR into an ArrayList. If field
                    // 3 is absent, nodes stays null.
                    nodes = SafeReader.createTypedList(parcel, fieldHeader, NodeParcelable.CREATOR);
                    break;
                default:
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // An overrun past the end position throws, so no response is built from misread
            // fields.
            if (parcel.dataPosition() != headerEnd) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerEnd, parcel);
            }
            return new GetConnectedNodesResponse(version, code, nodes);
        }

        @Override
        public GetConnectedNodesResponse[] newArray(int size) {
            return new GetConnectedNodesResponse[size];
        }
    };

    public GetConnectedNodesResponse(int code, List<NodeParcelable> nodes) {
        this(1, code, nodes);
    }

    /** Constructor for accessing from within the package. */
    GetConnectedNodesResponse(int version, int code, List<NodeParcelable> nodes) {
        this.version = version;
        this.code = code;
        this.nodes = nodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeFields(out, flags);
    }

    private void writeFields(Parcel out, int flags) {
        int headerEnd = SafeWriter.beginHeader(out);
        SafeWriter.writeInt(out, 1, version);
        SafeWriter.writeInt(out, 2, code);
        // Unlike the array write in GetConfigsResponse, no flags are passed here; the list goes to
        // the typed-list writer as given.
        SafeWriter.writeTypedList(out, 3, nodes, false);
        SafeWriter.finishHeader(out, headerEnd);
    }

}
