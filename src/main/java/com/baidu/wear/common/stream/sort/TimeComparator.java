package com.baidu.wear.common.stream.sort;

import com.baidu.wear.common.stream.StreamItem;

import java.util.Comparator;

/**
 * Compares StreamItems by their notification timestamp. The most recent notifications have the
 * highest value. Note that the `lhs` and `rhs` are in reverse order in the comparison. This is
 * because the default sort order is declared to be the most recent items first and the most
 * recent items have the highest timestamps.
 */
public final class TimeComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((StreamItem) lhs, (StreamItem) rhs);
    }

    public int compareItems(StreamItem lhs, StreamItem rhs) {
        long lhTime = lhs.getPostTime();
        long rhTime = rhs.getPostTime();

        if (lhTime <= 0L) {
            lhTime = lhs.getLastInterruptTime();
        }

        if (rhTime <= 0L) {
            rhTime = rhs.getLastInterruptTime();
        }

        return lhTime < rhTime ? 1 : (lhTime == rhTime ? 0 : -1);
    }
}
