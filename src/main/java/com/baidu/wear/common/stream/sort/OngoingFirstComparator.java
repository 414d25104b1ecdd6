/*
 * Puts items whose notification is ongoing ahead of the others; StreamItemStore's item ordering
 * uses it as its first key.
 */
package com.baidu.wear.common.stream.sort;

import android.app.Notification;

import com.baidu.wear.common.stream.NotificationUtils;
import com.baidu.wear.common.stream.StreamItem;

import java.util.Comparator;

/**
 * Places items with ongoing notifications first.
 */
public class OngoingFirstComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((StreamItem) lhs, (StreamItem) rhs);
    }

    public int compareItems(StreamItem lhs, StreamItem rhs) {
        Notification leftN = lhs.getNotification();
        Notification rightN = rhs.getNotification();
        boolean leftOngoing = NotificationUtils.isOngoing(leftN);
        boolean rightOngoing = NotificationUtils.isOngoing(rightN);
        // The result is -1, 0 or 1. Two ongoing items, or two that are not ongoing, compare equal,
        // so their order falls through to the next comparator in a CompositeComparator.
        if (leftOngoing && !rightOngoing) return -1;
        if (!leftOngoing && rightOngoing) return 1;
        return 0;
    }
}
