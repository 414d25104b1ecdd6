package com.baidu.wear.common.stream.sort;

import com.baidu.wear.common.stream.StreamItem;
import com.baidu.wear.common.stream.StreamItemEntry;
import com.baidu.wear.common.stream.StreamItemGroup;
import com.baidu.wear.common.stream.StreamItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A StreamItemStore is responsible for managing and updating an ordering of StreamItems. It
 * indicates through the results of `onAdded` and `onRemoved` whether the ordering changed.
 *
 * It also sorts the members of a StreamItemGroup.
 *
 * This base class provides a naive mechanism for unordered lookups of StreamItems.
 */
public abstract class StreamItemStore {

    private static final Comparator<StreamItem> groupOrder = new CompositeComparator(new
            Comparator[]{
            new SortKeyComparator(),
            new TimeComparator()        // Most recent first
    });

    private static final Comparator<StreamItem> itemOrder = new CompositeComparator(new
            Comparator[]{
            new OngoingFirstComparator(),
            new TimeComparator(),       // Most recent first
            new NotificationPriorityComparator(),
            new PackagePriorityComparator(),
            new ItemKeyComparator()     // Package name order.
    });

    /**
     * Returns true if even one member differs, by any means (order, reference, etc.)
     *
     * @param oldList The first list of elements to compare.
     * @param newList The second list of elements to compare.
     * @return True if the sizes differ or any index holds elements that are not equal.
     * False is returned only if every index in both lists holds equal elements.
     */
    protected static <T extends StreamItem> boolean listsDiffer(List<T> oldList, List<T> newList) {
        if (oldList.size() != newList.size()) {
            return true;
        }

        for (int i = 0; i < oldList.size(); i++) {
            if (!oldList.get(i).equals(newList.get(i))) {
                return true;
            }
        }

        return false;
    }

    // Unordered lookup of stored items by their id.
    private Map<StreamItemId, StreamItem> itemsById = new HashMap();

    /**
     * Called to insert a StreamItem into the store.
     *
     * The implementation of this method should return a non-null list if, and only if,
     * the internal order of items have changed.
     * @param item The item to insert into the store.
     * @return A reordered list of items. If no reordering occured, the list is null.
     */
    abstract public ArrayList<StreamItem> onAdded(StreamItem item);

    /**
     * Called to remove a StreamItem from the store.
     *
     * The implementation of this method should return a non-null list if, and only if,
     * the internal order of items have changed.
     * @param item The item to remove from the store.
     * @return A reordered list of items. If no reordering occured, the list is null.
     */
    abstract public ArrayList<StreamItem> onRemoved(StreamItem item);

    /**
     * Returns the StreamItem associated with `id`.
     *
     * @param id The ID of the notification to retrieve.
     * @return The notification associated with `id` or null if no such notification exists.
     */
    public StreamItem getItem(StreamItemId id) {
        return itemsById.get(id);
    }

    /**
     * Returns a sorted list of the members of `group`, ordered by sort key and then most recent
     * first. If the ordering of `group` has not changed, the return value is null to signal that
     * no modifications have been made.
     *
     * If group has no members, the return value is null.
     * @param group The group of members to sort
     * @return A sorted list of items or null if nothing changed or the group has no members.
     */
    public ArrayList<StreamItemEntry> getSortedItems(StreamItemGroup group) {
        ArrayList<StreamItemEntry> newList = null;

        if (!group.getMembers().isEmpty()) {
            newList = new ArrayList<>();
            newList.addAll(group.getMembers());
            Collections.sort(newList, groupOrder);

            if (!listsDiffer(group.getMembers(), newList)) {
                newList = null;
            }
        }

        return newList;
    }

    /**
     * Removes the StreamItem from the StreamItemStore such that getItem will return null for
     * StreamItems equivalent to `item`.
     *
     * @param item The item to remove from the store.
     */
    final protected void removeItem(final StreamItem item) {
        itemsById.remove(item.getId());
    }

    /**
     * Inserts the StreamItem into the StreamItemStore such that getItem will return it for its id.
     */
    final protected void addItem(final StreamItem item) {
        itemsById.put(item.getId(), item);
    }
};
