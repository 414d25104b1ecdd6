package com.baidu.wear.common.stream.sort;

import com.baidu.wear.common.stream.StreamItem;

import java.util.Comparator;

/**
 * Compares StreamItems of the same package by their sort key.
 */
public final class SortKeyComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((StreamItem) lhs, (StreamItem) rhs);
    }

    public static int compareSortKeys(StreamItem lhs, StreamItem rhs) {
        if (!StreamItemUtils.hasSameKey(lhs, rhs)) {
            throw new IllegalArgumentException("SortKeyComparator is only valid for StreamItems" +
                    " from the same package");
        }

        // Items without a sort key compare as equal to any other item.
        if (lhs.getKey() == null || rhs.getKey() == null) {
            return 0;
        } else {
            return lhs.getKey().compareTo(rhs.getKey());
        }
    }

    public int compareItems(StreamItem lhs, StreamItem rhs) {
        return compareSortKeys(lhs, rhs);
    }
};
