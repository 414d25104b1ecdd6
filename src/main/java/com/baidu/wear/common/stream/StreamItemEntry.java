package com.baidu.wear.common.stream;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

/**
 * An object which holds a single message present in the stream or on the device.
 */
public class StreamItemEntry implements StreamItem{

    private long creationTime;
    private long lastInterruptTime;
    private String creatorNode; // the nodeId of the node that created this entry
    private StreamItemGroupId groupId;
    private StreamItemEntryId entryId;
    private Notification notification;
    private long postTime;
    private String originalPackageName;
    private String groupKey;
    private boolean isGroupSummary;
    private NotificationCompat.WearableExtender notificationWrapper;
    private String extraInfo;
    private boolean pinned;
    private String tag;

    private boolean ongoing;

    private long lastOnGoingTime;


    @Override
    public StreamItemId getId() {
        return getEntryId();
    }

    @Override
    public boolean isOngoing(){
        return ongoing;
    }
    /**
     * Creates a new instance of a {@link StreamItemEntry}.
     * @param creatorNode the nodeId of the node that created this message
     * @param entryId the id that represents this entry
     * @param notification the contained notification
     * @param postTime the time this notification was originally posted
     * @param originalPackageName the package name of the source of the notification
     */
    public StreamItemEntry(String creatorNode, boolean pinned,
                           StreamItemEntryId entryId, Notification notification,
                           long postTime, String originalPackageName, String tag,
                           long lastInterruptTime,long lastOnGoingTime,String extraInfo,boolean ongoing) {
        this.creatorNode = creatorNode;
        this.pinned = pinned;
        this.originalPackageName = originalPackageName;
        this.entryId = entryId;
        this.notification = notification;
        this.postTime = postTime;
        this.groupKey = NotificationCompat.getSortKey(notification);
        this.notificationWrapper = new NotificationCompat.WearableExtender(notification);
        this.tag = tag;
        // Creation time is the local clock at construction and is independent of postTime.
        this.creationTime = System.currentTimeMillis();
        this.lastInterruptTime = lastInterruptTime;

        // A post time of zero or less falls back to now, so the group id built below always gets a
        // positive time.
        if (this.postTime <= 0) {
            this.postTime = System.currentTimeMillis();
        }

        this.isGroupSummary = NotificationCompat.isGroupSummary(notification);
        String groupKeyStr = NotificationCompat.getGroup(notification);
        // The group id is built only when r.d gives a non-null value; otherwise groupId stays
        // null. The id uses the adjusted post time, so this step must stay after the fallback
        // above.
        if (groupKeyStr != null) {
            this.groupId =
                    new StreamItemGroupId(this.entryId.packageName, groupKeyStr, this.postTime);
        }

        // The given last ongoing time is kept only when NotificationUtils reports the notification
        // as ongoing; otherwise it stays 0. The ongoing flag below is stored as passed and is not
        // tied to this check.
        if(NotificationUtils.isOngoing(notification)){
            this.lastOnGoingTime = lastOnGoingTime;
        }

        this.extraInfo = extraInfo;
        this.ongoing = ongoing;

    }

    public String getCreatorNode() {
        return creatorNode;
    }

    public StreamItemGroupId getGroupId() {
        return groupId;
    }

    public StreamItemEntryId getEntryId() {
        return entryId;
    }

    @Override
    public long getLastInterruptTime() {
        return lastInterruptTime;
    }

    @Override
    public Notification getNotification() {
        return notification;
    }

    @Override
    public String getOriginalPackageName() {
        return originalPackageName;
    }

    @Override
    public long getPostTime() {
        return postTime;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Returns the value taken from NotificationCompat.getSortKey at construction, not the entry id.
     */
    @Override
    public String getKey() {
        return groupKey;
    }

    public NotificationCompat.WearableExtender getNotificationWrapper() {
        return notificationWrapper;
    }

    /**
     * A single entry never reports itself as a group, even when it is a group summary.
     */
    @Override
    public boolean isGroup() {
        return false;
    }

    public boolean isGroupSummary() {
        return isGroupSummary;
    }

    public String getExtraInfo(){
        return extraInfo;
    }

    /** The stream keeps every notification it is given, so each one counts as let through. */
    @Override
    public boolean matchesInterruptionFilter() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StreamItemEntry[").append(getEntryId())
                .append(", creatorNode=").append(creatorNode)
                .append(", originalPackageName=").append(originalPackageName)
                .append(", postTime=").append(postTime)
                .append(", lastInterruptTime=").append(lastInterruptTime)
                .append(", lastOnGoingTime=").append(lastOnGoingTime)
                .append(", isGroupSummary=").append(isGroupSummary)
                .append(", notification=").append(notification).append("]");
        return sb.toString();
    }

    @Override
    public String getTag(){return tag;}
}
