/*
 * Orders stream items by original package name; the item orderings in StreamItemStore and
 * GroupedItemStore use it as their final tie-breaker.
 */
package com.baidu.wear.common.stream.sort;

import com.baidu.wear.common.stream.StreamItem;

import java.util.Comparator;

/**
 * Compares StreamItems by their original package name in lexicographic order.
 */
public final class ItemKeyComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((StreamItem) lhs, (StreamItem) rhs);
    }

    public int compareItems(StreamItem lhs, StreamItem rhs) {
        // String.compareTo orders by UTF-16 code units and is case-sensitive, so "Z" sorts before
        // "a".
        return lhs.getOriginalPackageName().compareTo(rhs.getOriginalPackageName());
    }
}
