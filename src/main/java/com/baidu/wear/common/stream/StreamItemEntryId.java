package com.baidu.wear.common.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Identifies one notification by package, id and tag. The timestamp is carried along but ignored
 * by equals, hashCode and ordering.
 */
public class StreamItemEntryId extends StreamItemId {

    public static final Parcelable.Creator<StreamItemEntryId> CREATOR = new Creator<StreamItemEntryId>() {

        @Override
        public StreamItemEntryId[] newArray(int size) {
            return new StreamItemEntryId[size];
        }

        @Override
        public StreamItemEntryId createFromParcel(Parcel source) {
            return new StreamItemEntryId(source);
        }
    };
    public final String tag;
    public final int id;

    /**
     * The read order must match writeToParcel: packageName, timestamp, tag, id.
     */
    private StreamItemEntryId(Parcel source) {
        super(source.readString(), source.readLong());
        this.tag = source.readString();
        this.id = source.readInt();
    }

    public StreamItemEntryId(String packageName, String tag, int id, long timestamp) {
        super(packageName, timestamp);
        this.tag = tag;
        this.id = id;
    }

    /**
     * Orders by compareItem.
     */
    @Override
    public int compareTo(StreamItemId o) {
        return compareItem(o);
    }

    /**
     * Parses from {@link #toKey()} results.
     */
    public static StreamItemEntryId parse(String str) {
        // The split limit of 3 keeps any further colons in the tag part. For example,
        // "com.x:5:a:b" gives pkg com.x, id 5, tag "a:b". A non-numeric id makes parseInt throw.
        String pieces[] = str.split(":", 3);
        if (pieces.length != 3) return null;

        String pkg = pieces[0];
        int id = Integer.parseInt(pieces[1]);
        String string = pieces[2];
        // toKey writes no timestamp, so the whole remainder is the tag and the timestamp stays 0.
        String tag = "null_tag".equals(string) ? null : string;

        return new StreamItemEntryId(pkg, tag, id, 0);
    }

    /**
     * Orders by package, then id, then tag with null first. Any non-entry id returns -1, so an
     * entry id always sorts before it.
     */
    public int compareItem(StreamItemId item) {
        if (item instanceof StreamItemEntryId) {
            StreamItemEntryId entryId = (StreamItemEntryId) item;
            // need to do null safe comparisons here
            int cmp = packageName.compareTo(item.packageName);
            if (cmp == 0) {
                cmp = id < entryId.id ? -1 : (id == entryId.id ? 0 : 1);
                if (cmp == 0) {
                    if (tag == null) {
                        cmp = entryId.tag == null ? 0 : -1;

                    } else {
                        cmp = entryId.tag == null ? 1 : tag.compareTo(entryId.tag);

                    }
                }
            }
            return cmp;
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The null tag is equal only to another null tag, which matches the "null_tag" handling in
     * toKey.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof StreamItemEntryId) {
            StreamItemEntryId other = (StreamItemEntryId) o;
            // need to do null safe comparisons here
            final boolean tagSafeComparison = (tag == null && other.tag == null)
                    || (tag != null && other.tag != null && tag.equals(other.tag));
            return id == other.id && packageName.equals(other.packageName) && tagSafeComparison;
        }
        return false;
    }

    // Tags are allowed to be null, so we have pick a replacement string, since we implode with ':'
    // This string should not be used as a real tag.
    public String toKey() {
        // The timestamp is not written, so parse of this key always yields timestamp 0.
        StringBuilder builder = new StringBuilder();
        builder.append(packageName);
        builder.append(":");
        builder.append(id);
        builder.append(":");
        if (tag == null) {
            builder.append("null_tag");
        } else {
            builder.append(tag);
        }
        return builder.toString();
    }


    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                packageName, Integer.valueOf(id), tag
        });
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("StreamItemEntryId[");
        builder.append(packageName);
        if (tag != null) {
            builder.append(", tag=");
            builder.append(tag);
        }
        // An id of 0 is left out of the text.
        if (id != 0) {
            builder.append(", id=");
            builder.append(id);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the order the Parcel constructor reads back.
        dest.writeString(packageName);
        dest.writeLong(timestamp);
        dest.writeString(tag);
        dest.writeInt(id);
    }
}
