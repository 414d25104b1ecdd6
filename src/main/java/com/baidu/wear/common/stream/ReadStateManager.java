package com.baidu.wear.common.stream;

/**
 * The read state of stream items, and who follows it.
 */
public final class ReadStateManager {
    private ReadStateManager() {
    }

    /** Follows the read state of stream items. */
    public interface ReadStateListener {
    }
}
