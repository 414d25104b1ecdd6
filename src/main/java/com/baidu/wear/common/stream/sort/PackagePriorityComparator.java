/*
 * Orders items in ascending order of the rank PackagePriority gives their original package name,
 * so listed packages come first.
 */
package com.baidu.wear.common.stream.sort;

import com.baidu.wear.common.stream.StreamItem;

import java.util.Comparator;

/**
 * the comparator for the app package.
 */
public class PackagePriorityComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((StreamItem) lhs, (StreamItem) rhs);
    }

    public int compareItems(StreamItem lhs, StreamItem rhs) {
        final String pkgName1 = lhs.getOriginalPackageName();
        final String pkgName2 = rhs.getOriginalPackageName();

        final int packagePriority1 = PackagePriority.getPriority(pkgName1);
        final int packagePriority2 = PackagePriority.getPriority(pkgName2);

        // Ranks are 1 to 7 or Integer.MAX_VALUE, so this subtraction stays in int range. For
        // example, 3 minus MAX_VALUE is negative, and MAX_VALUE minus MAX_VALUE is 0, so all
        // unlisted packages tie.
        return packagePriority1 - packagePriority2;
    }
}
