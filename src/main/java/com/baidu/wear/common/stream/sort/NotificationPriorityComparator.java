package com.baidu.wear.common.stream.sort;

import android.annotation.TargetApi;
import android.os.Build;

import com.baidu.wear.common.stream.StreamItem;

import java.util.Comparator;

/**
 * Compares StreamItems by their notification priority, clamped to [-2, 2], in ascending order.
 * Before API 16 all items compare as equal.
 */
public final class NotificationPriorityComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((StreamItem) lhs, (StreamItem) rhs);
    }

    private int clampPriority(final int priority) {
        return Math.max(-2, Math.min(2, priority));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int compareItems(StreamItem lhs, StreamItem rhs) {
        return android.os.Build.VERSION.SDK_INT >= 16 ?
                clampPriority(lhs.getNotification().priority)
                        - clampPriority(rhs.getNotification().priority)
                : 0;
    }
};
