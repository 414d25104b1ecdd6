/*
 * Keeps per-entry read-state sets behind one lock in a process-wide singleton: trackItem records
 * an entry as tracked, as new unless it is already new or dismissed, and as alerted if its
 * notification alerts or it is a tutorial item, while forgetItem clears the id from every set.
 */
package com.baidu.wear.common.stream;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.baidu.wear.common.stream.sort.StreamItemUtils;

/**
 * Tracks the read state of item entries.
 */
public class ReadStateTracker {

    private static ReadStateTracker instance;

    private List<ReadStateManager.ReadStateListener> listeners = new CopyOnWriteArrayList<ReadStateManager.ReadStateListener>();
    private Object lock = new Object();
    private Set<StreamItemEntryId> alertedIds = new HashSet<StreamItemEntryId>();
    private Set<StreamItemEntryId> trackedIds = new HashSet<StreamItemEntryId>();
    private Set<StreamItemEntryId> newIds = new HashSet<StreamItemEntryId>();
    private Set<StreamItemEntryId> dismissedIds = new HashSet<StreamItemEntryId>();

    /**
     * Lazily creates the single instance; the method is synchronized on the class so two first
     * callers cannot build two trackers.
     */
    public static synchronized ReadStateTracker getInstance() {
        if (instance == null) {
            instance = new ReadStateTracker();
        }
        return instance;
    }

    public void trackItem(StreamItemEntry item) {
        synchronized (lock) {
            // An entry already marked new or dismissed is not added again as new, so tracking an
            // updated entry keeps its earlier state.
            boolean isNew = !newIds.contains(item.getEntryId())
                    && !dismissedIds.contains(item.getEntryId());
            boolean isAlerting = NotificationUtils
                    .isAlerting(item.getNotification());
            boolean isTutorial = StreamItemUtils.isTutorialItem(item);
            trackedIds.add(item.getEntryId());
            if (isNew) {
                newIds.add(item.getEntryId());
            }
            if (isAlerting || isTutorial) {
                alertedIds.add(item.getEntryId());
            }
        }
    }

    public void forgetItem(StreamItemEntryId entry) {
        synchronized (lock) {
            dismissedIds.remove(entry);
            newIds.remove(entry);
            alertedIds.remove(entry);
            trackedIds.remove(entry);
        }
    }

}
