package com.baidu.wear.common.stream;

import android.app.Notification;

/**
 * An object representing either a single message in the stream or multiple messages.
 */
public interface StreamItem {

    /**
     * Entries return their entry id and groups return their group id.
     */
    StreamItemId getId();

    String getTag();

    /**
     * Get the time that this item was interrupted most recently.
     */
    long getLastInterruptTime();

    /**
     * @return the {@link android.app.Notification} which represents the item.
     */
    Notification getNotification();

    /**
     * @return the package name of the app that originally posted the notification this item
     *     represents.
     */
    String getOriginalPackageName();

    /**
     * @return the time the notification or group represented by this item was originally posted
     *     (in milliseconds).
     */
    long getPostTime();

    /**
     * @return the key of the notification this item represents.
     */
    String getKey();

    /**
     * @return if isGroup
     */
    boolean isGroup();

    /**
     * For a group this follows the primary entry, which is the summary if one exists, otherwise
     * the first member.
     */
    boolean isOngoing();

    /**
     * Whether the item gets through the phone's interruption filter.
     */
    boolean matchesInterruptionFilter();
}
