/*
 * Holds a channel's token, node id and path as three strings. They are written to a parcel and
 * read back in that same order.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;
import android.os.Parcelable;
import org.norreria.wear.ows.Channel;

/**
 * A channel as the service names it: its token, the peer node and its path.
 */
public class ChannelImpl implements Channel {
    public static final Parcelable.Creator<ChannelImpl> CREATOR = new Parcelable.Creator<ChannelImpl>() {
        @Override
        public ChannelImpl createFromParcel(Parcel parcel) {
            // Java evaluates these reads left to right, so they match the write order of token,
            // node id and path. A change to one side must be made to the other as well.
            return new ChannelImpl(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public ChannelImpl[] newArray(int size) {
            return new ChannelImpl[size];
        }
    };

    private final String token;
    private final String nodeId;
    private final String path;

    public ChannelImpl(String token, String nodeId, String path) {
        this.token = token;
        this.nodeId = nodeId;
        this.path = path;
    }

    public String getToken() {
        return token;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ChannelEventParcelable writes a channel by calling this method and reads it back through
        // CREATOR, so its own fields follow these three strings in the parcel.
        dest.writeString(token);
        dest.writeString(nodeId);
        dest.writeString(path);
    }

    @Override
    public String toString() {
        return "ChannelImpl{token=" + token + ", nodeId=" + nodeId + ", path=" + path + "}";
    }
}
