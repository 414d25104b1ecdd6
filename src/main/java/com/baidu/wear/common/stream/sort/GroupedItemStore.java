package com.baidu.wear.common.stream.sort;

import android.util.SparseArray;

import com.baidu.wear.common.stream.StreamItem;
import com.baidu.wear.common.stream.StreamItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GroupedItemStore sorts StreamItems into groupings of same-priority items.
 *
 * At the top priority (index 0 in bucket list) are tutorials.
 *
 * At the middle priority (index 1 in bucket list) are ongoing alerting items and groups
 * containing such an item.
 *
 * At the lowest priority (index 2 in bucket list) are all other items.
 */
public class GroupedItemStore extends StreamItemStore {
    private static final Comparator<StreamItem> keyOrder = new SortKeyComparator();
    private static final Comparator<StreamItem> priorityOrder =
            new CompositeComparator(new Comparator[]{
                    new TimeComparator(),       // Most recent first
                    new NotificationPriorityComparator(),
                    new PackagePriorityComparator(),
                    new ItemKeyComparator()     // Package name order.
            });

    private final SparseArray<List<StreamItem>> buckets = new SparseArray(3);
    private Map<StreamItemId, Integer> bucketOf = new HashMap();

    public GroupedItemStore() {
        buckets.put(0, new ArrayList<StreamItem>());
        buckets.put(1, new ArrayList<StreamItem>());
        buckets.put(2, new ArrayList<StreamItem>());
    }

    @Override
    public ArrayList<StreamItem> onAdded(StreamItem item) {
        boolean changed = updateBucket(bucketIndex(item), item);

        addItem(item);

        return changed ? flatten() : null;
    }

    @Override
    public ArrayList<StreamItem> onRemoved(StreamItem item) {
        boolean changed = (moveToBucket(item, -1) == 2) && updateLater(null);
        removeItem(item);

        return changed ? flatten() : null;
    }

    // Orders buckets by their prio-bucket index.
    private ArrayList<StreamItem> flatten() {
        final ArrayList<StreamItem> sortedList = new ArrayList<StreamItem>(bucketOf.size());
        for (int bucketIndex = 0; bucketIndex < 3; bucketIndex++) {
            sortedList.addAll(buckets.get(bucketIndex));
        }
        return sortedList;
    }

    private List<StreamItem> getBucket(final int bucket) {
        return new ArrayList<StreamItem>(buckets.get(bucket));
    }

    private int bucketIndex(final StreamItem item) {
        return StreamItemUtils.isTutorialItem(item) ? 0
                : (StreamItemUtils.isNotificationGroup(item) ? 1 : 2);
    }

    // Files the item into the given bucket and resorts that bucket.
    private boolean updateBucket(final int bucket, final StreamItem item) {
        return (bucket == 1) ? updateNormal(item)
                : ((bucket == 0) ? updateTop(item) : updateLater(item));
    }

    /**
     * Removes the item from its current bucket and, unless `bucket` is -1, adds it to `bucket`.
     * Updates this.bucketOf accordingly. Returns the previous bucket or -1 if there was none.
     */
    private int moveToBucket(StreamItem item, int bucket) {
        if (item != null) {
            final Integer oldBucket = bucketOf.get(item.getId());

            if (oldBucket != null) {
                bucketOf.remove(item.getId());
                buckets.get(oldBucket).remove(getItem(item.getId()));
            }

            if (-1 != bucket) {
                buckets.get(bucket).add(item);
                bucketOf.put(item.getId(), bucket);
            }

            if (oldBucket != null) {
                return oldBucket;
            }
        }
        return -1;
    }

    /**
     * Moves `item` (if not null) into the bucket, resorts the bucket and returns true if anything
     * changed: either the item came from another bucket or the order of the bucket differs.
     */
    private boolean resortBucket(StreamItem item, int bucket, Comparator<StreamItem> comparator) {
        final List<StreamItem> oldList = getBucket(bucket);
        final int prioChanged = moveToBucket(item, bucket);

        Collections.sort(buckets.get(bucket), comparator);

        // An item that entered this bucket from elsewhere is always a change;
        // otherwise compare the old and new order.
        return (prioChanged != bucket && item != null)
                || listsDiffer(oldList, buckets.get(bucket));
    }

    boolean updateNormal(StreamItem item) {
        return resortBucket(item, 1, priorityOrder);
    }

    boolean updateLater(StreamItem item) {
        return resortBucket(item, 2, priorityOrder);
    }

    boolean updateTop(StreamItem item) {
        return resortBucket(item, 0, keyOrder);
    }
}
