/*
 * Receives a stream change event together with a strict flag.
 */
package com.baidu.wear.common.stream;

public interface StreamItemChangeListener {
    void onItemChanged(StreamChangeEvent streamChangeEvent, boolean strict);
}
