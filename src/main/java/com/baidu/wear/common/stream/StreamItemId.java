package com.baidu.wear.common.stream;

import android.os.Parcelable;

/**
 * Identifies a stream item by its package and time. Subclasses supply the parceling and the compareTo
 * ordering.
 */
public abstract class StreamItemId implements Parcelable,
        Comparable<StreamItemId> {

    public final String packageName;
    public final long timestamp;
    
    public StreamItemId(String key, long time) {
        this.packageName = key;
        this.timestamp = time;
    }

    
}
