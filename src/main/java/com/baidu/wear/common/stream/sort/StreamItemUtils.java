package com.baidu.wear.common.stream.sort;

import android.app.Notification;

import com.baidu.wear.common.stream.NotificationUtils;
import com.baidu.wear.common.stream.StreamItem;
import com.baidu.wear.common.stream.StreamItemEntry;
import com.baidu.wear.common.stream.StreamItemEntryId;
import com.baidu.wear.common.stream.StreamItemGroup;

/**
 * This class includes some utility functions for StreamItems
 */
public class StreamItemUtils {

    public static boolean hasSameKey(StreamItem item1, StreamItem item2) {
        return item1.getOriginalPackageName().equals(item2.getOriginalPackageName());
    }

    public static boolean isNotificationGroup(final StreamItem item) {
        // Any top-level that is ongoing and alerting is sorted to the front for visibility.
        final Notification n = item.getNotification();
        boolean result = NotificationUtils.isOngoing(n) && NotificationUtils.isAlerting(n);

        if (!result) {
            if (item.isGroup()) {
                StreamItemGroup group = (StreamItemGroup) item;
                for (StreamItemEntry entry : group.getMembers()) {
                    // if there is an ongoing notification in the group, we sort the group to the
                    // front for visibility.
                    if (isNotificationGroup(entry)) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks whether the item is the tutorial entry posted by the wear app.
     *
     * @return true if the item is a single entry with the tutorial tag from the wear app package;
     * false otherwise.
     */
    public static boolean isTutorialItem(final StreamItem item) {
        boolean isTutorial = false;

        if (!item.isGroup() && item.getId() instanceof StreamItemEntryId) {
            final StreamItemEntryId id = (StreamItemEntryId) item.getId();
            isTutorial = "com.baidu.wear.app.TUTORIAL".equals(id.tag)
                    && "com.baidu.wear.app".equals(id.packageName);
        }
        return isTutorial;
    }
}
