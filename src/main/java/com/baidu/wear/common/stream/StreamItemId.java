package com.baidu.wear.common.stream;

import android.os.Parcelable;

/**
 * Identifies a stream item by key and time. Subclasses supply the parceling and the compareTo
 * ordering.
 */
public abstract class StreamItemId implements Parcelable,
        Comparable<StreamItemId> {

    public final String key;
    public final long time;
    
    public StreamItemId(String key, long time) {
        this.key = key;
        this.time = time;
    }

    
}
