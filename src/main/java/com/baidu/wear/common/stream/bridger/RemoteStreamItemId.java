/*
 * Pairs a stream entry id with the id of the node that created it, and converts it to and from a
 * colon-separated string key and a Parcel. The key is KEY_PREFIX, creatorNodeId and the entry's
 * own key, joined by ":". equals and hashCode both cover the two fields, so instances work as map
 * keys.
 */
package com.baidu.wear.common.stream.bridger;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.stream.StreamItemEntryId;

import java.util.Arrays;

/**
 * Identifies a stream item together with the node that created it.
 */
class RemoteStreamItemId implements Parcelable {

    /**
     * First token of every key; parse rejects any key that does not start with exactly this value.
     */
    private static final String KEY_PREFIX =
            PathUtils.buildPath("bridger", "/stream_item");

    public final String creatorNodeId;
    public final StreamItemEntryId entryId;

    /**
     * Reads fields in the same order writeToParcel writes them: node id string first, then the
     * entry id.
     */
    private RemoteStreamItemId(Parcel parcel) {
        creatorNodeId = parcel.readString();
        entryId = StreamItemEntryId.CREATOR.createFromParcel(parcel);
    }

    public RemoteStreamItemId(String creatorNodeId, StreamItemEntryId entryId) {
        this.creatorNodeId = creatorNodeId;
        this.entryId = entryId;
    }

    public static RemoteStreamItemId parse(String key) {
        // The limit of 3 keeps any colons after the second one inside the entry key, but a
        // creatorNodeId containing ":" would not survive toKey followed by parse.
        String[] tokens = key.split(":", 3);
        if (tokens.length != 3 || !tokens[0].equals(KEY_PREFIX)) {
            throw new IllegalArgumentException("Invalid RemoteStreamItemId key: " + key);
        }

        // StreamItemEntryId.parse handles the third token, so a malformed entry key fails there
        // rather than here.
        return new RemoteStreamItemId(tokens[1], StreamItemEntryId.parse(tokens[2]));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof RemoteStreamItemId) &&
                creatorNodeId.equals(((RemoteStreamItemId) o).creatorNodeId) &&
                entryId.equals(((RemoteStreamItemId) o).entryId);
    }

    public String toKey() {
        return KEY_PREFIX + ":" + creatorNodeId + ":" + entryId.toKey();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping hash codes consistent with
        // equality.
        return Arrays.hashCode(new Object[]{ creatorNodeId, entryId });
    }

    @Override
    public String toString() {
        return "RemoteStreamItemId[" + entryId + ", creatorNodeId:" + creatorNodeId + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(creatorNodeId);
        entryId.writeToParcel(parcel, flags);
    }

    public static final Creator<RemoteStreamItemId> CREATOR = new Creator<RemoteStreamItemId>() {
        @Override
        public RemoteStreamItemId createFromParcel(Parcel parcel) {
            return new RemoteStreamItemId(parcel);
        }
        @Override
        public RemoteStreamItemId[] newArray(int size) {
            return new RemoteStreamItemId[size];
        }
    };
}
