package com.baidu.wear.common.stream.sort;

import com.baidu.wear.common.stream.StreamItem;

import java.util.Comparator;

/**
 * Encapsulates an ordered collection of comparators into a single comparator where
 * the first non-zero comparison result is returned.
 */
public class CompositeComparator implements Comparator {

    private Comparator<StreamItem>[] comparators;

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((StreamItem) lhs, (StreamItem) rhs);
    }

    public CompositeComparator(Comparator<StreamItem>[] c) {
        this.comparators = c;
    }

    /**
     * Iterates over the list of comparators in-order. Returns the first non-zero comparison or
     * 0 if all items are equal as defined by the collection of comparators.
     *
     * @param lhs The first item to compare.
     * @param rhs The second item to compare.
     * @return A positive number if lhs > rhs, a negative number if rhs > lhs or 0 if rhs == lhs.
     * The cardinality of the return value is not defined but is guaranteed to be consistent with
     * the implementation semantics of each comparator.
     */
    public int compareItems(final StreamItem lhs, final StreamItem rhs) {
        int result;
        for (Comparator<StreamItem> comparator : comparators) {
            result = comparator.compare(lhs, rhs);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
};
