/*
 * Carries a result code and the local node across a Parcel. writeFields places version, code and a
 * nested NodeParcelable in fields 1 to 3, and CREATOR reads them back by id. Each field missing
 * from the parcel keeps its default: 0 for the numbers, null for the node.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

/**
 * Contains the result of a request to get the local node.
 */
public class GetLocalNodeResponse implements SafeParcelable {
    /**
     * 1 for objects made with the public constructor, otherwise whatever field 1 held.
     */
    public final int version;

    public final int code;

    /** The local node. */
    public final NodeParcelable node;

    public static final Parcelable.Creator<GetLocalNodeResponse> CREATOR
            = new Parcelable.Creator<GetLocalNodeResponse>() {
        @Override
        public GetLocalNodeResponse createFromParcel(Parcel parcel) {
            // Fields are read until this end position, and unknown ids are skipped by their own
            // length.
            int headerEnd = SafeReader.readObjectHeader(parcel);
            int version = 0;
            int code = 0;
            NodeParcelable node = null;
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
                    // NodeParcelable.CREATOR reads the nested node from within this object's
                    // block.
                    node = SafeReader.createParcelable(parcel, fieldHeader, NodeParcelable.CREATOR);
                    break;
                default:
                    SafeReader.skipUnknownField(parcel, fieldHeader);
                    break;
                }
            }
            // Ending past the declared end means a field overran the object, so the read throws a
            // ReadException.
            if (parcel.dataPosition() != headerEnd) {
                throw new SafeReader.ReadException(
                    "Overread allowed size end=" + headerEnd, parcel);
            }
            return new GetLocalNodeResponse(version, code, node);
        }

        @Override
        public GetLocalNodeResponse[] newArray(int size) {
            return new GetLocalNodeResponse[size];
        }
    };

    public GetLocalNodeResponse(int code, NodeParcelable node) {
        // New responses always carry version 1, for example version 1 with the given code and
        // node.
        this(1, code, node);
    }

    /** Constructor for accessing from within the package. */
    GetLocalNodeResponse(int version, int code, NodeParcelable node) {
        this.version = version;
        this.code = code;
        this.node = node;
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
        // The flags from writeToParcel are passed to the node's own write.
        SafeWriter.writeParcelable(out, 3, node, flags, false);
        SafeWriter.finishHeader(out, headerEnd);
    }

}
