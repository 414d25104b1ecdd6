/*
 * Combines stream entries that share one StreamItemGroupId into a single group item. The
 * constructor takes the first entry marked as group summary as the summary and puts every other
 * entry into members. The primary entry is the summary if there is one, otherwise the first
 * member, and it answers every StreamItem getter. Groups are changed by copying them into a
 * Builder with toBuilder, editing the entry list there and calling build, which runs the
 * constructor's checks again.
 */
package com.baidu.wear.common.stream;

import android.app.Notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An object which represents multiple messages in the stream or on the device.
 */
public class StreamItemGroup implements StreamItem {

    /**
     * Non-summary entries in input order; it can still hold entries flagged as summary if they
     * came after the first one.
     */
    private final ArrayList<StreamItemEntry> members;
    private final StreamItemEntry summary;
    private final StreamItemGroupId groupId;
    /**
     * Never null, since the constructor rejects an empty list, so either a summary or
     * members.get(0) exists.
     */
    private final StreamItemEntry primary;

    @Override
    public StreamItemId getId() {
        return getGroupId();
    }

    private StreamItemGroup(StreamItemGroupId groupId, ArrayList<StreamItemEntry> members) {
        this.groupId = groupId;
        // An empty list throws before any entry is looked at.
        if (members.isEmpty()) {
            throw new IllegalArgumentException("Stream item groups must have at least one member");
        }
        StreamItemEntry foundSummary = null;
        ArrayList<StreamItemEntry> foundMembers = new ArrayList<StreamItemEntry>();
        for (StreamItemEntry entry : members) {
            // An entry whose notification had no group has a null group id, which never equals
            // groupId, so it is rejected here.
            if (!groupId.equals(entry.getGroupId())) {
                throw new IllegalArgumentException(
                        "All group members must have the group id of the group");
            }
            // Only the first summary-flagged entry becomes the summary; for input [S1, M, S2] the
            // summary is S1 and members are [M, S2].
            if (entry.isGroupSummary() && foundSummary == null) {
                foundSummary = entry;
            } else {
                // every non-summary item is a member
                foundMembers.add(entry);
            }
        }
        this.members = foundMembers;
        this.summary = foundSummary;
        if (summary != null) {
            this.primary = summary;
        } else {
            this.primary = this.members.get(0);
        }
    }

    /**
     * @return the list of the entries representing this group's members. This does not
     *     include the group summary, if one exists.
     */
    public ArrayList<StreamItemEntry> getMembers() {
        // Returns the group's own list, unlike getAllMembers, which builds a new one.
        return members;
    }

    public String getCreatorNode() {
        return primary.getCreatorNode();
    }

    public StreamItemGroupId getGroupId() {
        return groupId;
    }

    @Override
    public boolean isOngoing(){
        return primary.isOngoing();
    }

    @Override
    public long getLastInterruptTime() {
        return primary.getLastInterruptTime();
    }

    /**
     * @return a new list of the entries representing all the group's members and summary, if
     *     one exists.
     */
    public ArrayList<StreamItemEntry> getAllMembers() {
        // The summary goes first, so a group rebuilt from this list through toBuilder picks the
        // same entry as its summary again.
        ArrayList<StreamItemEntry> allMembers = new ArrayList<StreamItemEntry>();
        if (summary != null) {
            allMembers.add(summary);
        }
        if (members != null && members.size() > 0) {
            allMembers.addAll(members);
        }
        return allMembers;
    }

    @Override
    public Notification getNotification() {
        return primary.getNotification();
    }

    @Override
    public String getTag() {
        return primary.getTag();
    }

    @Override
    public String getOriginalPackageName() {
        return primary.getOriginalPackageName();
    }

    @Override
    public long getPostTime() {
        return primary.getPostTime();
    }

    @Override
    public String getKey() {
        return primary.getKey();
    }

    @Override
    public boolean matchesInterruptionFilter() {
        return primary.matchesInterruptionFilter();
    }

    public StreamItemEntry getSummary() {
        return summary;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StreamItemGroup[").append(getGroupId())
                .append(", creatorNode=").append(getCreatorNode())
                .append(", originalPackageName=").append(getOriginalPackageName())
                .append(", postTime=").append(getPostTime())
                .append(", lastInterruptTime=").append(getLastInterruptTime())
                .append(", hasSummary=").append(getSummary() != null)
                .append(", ").append(members.size()).append(" members")
                .append("]");
        return sb.toString();
    }

    public static class Builder {

        private StreamItemGroupId groupId;
        private ArrayList<StreamItemEntry> members;

        /**
         * The copy includes the summary, so build on an unchanged builder gives back the same
         * summary and members.
         */
        private Builder(StreamItemGroup group) {
            this.groupId = group.groupId;
            this.members = new ArrayList<StreamItemEntry>(group.getAllMembers());
        }

        public Builder(StreamItemGroupId id) {
            this.groupId = id;
            this.members = new ArrayList<StreamItemEntry>();
        }

        /**
         * No checks happen here; the group id and the non-empty list are checked only when build
         * runs the constructor.
         */
        public Builder addMember(StreamItemEntry member) {
            this.members.add(member);
            return this;
        }

        public StreamItemGroup build() {
            return new StreamItemGroup(this.groupId, this.members);
        }

        public boolean isEmpty(){
            return this.members.isEmpty();
        }

        public Builder removeMember(StreamItemEntry member) {
            // The first element equal to member is removed; StreamItemEntry does not override
            // equals, so only that same instance matches.
            this.members.remove(member);
            return this;
        }

        /**
         * Keeps the first summary-flagged entry already held, drops every other current entry,
         * then appends updatedMembers; any summary inside updatedMembers ends up as a plain
         * member, because the kept summary comes first.
         */
        public Builder replaceMembers(Collection<StreamItemEntry> updatedMembers) {
            StreamItemEntry summaryEntry = null;
            Iterator<StreamItemEntry> iterator = members.iterator();
            while (iterator.hasNext()) {
                StreamItemEntry entry = iterator.next();
                if (entry.isGroupSummary()) {
                    summaryEntry = entry;
                    break;
                }
            }
            this.members.clear();
            if (summaryEntry != null) {
                this.members.add(summaryEntry);
            }
            this.members.addAll(updatedMembers);
            return this;
        }
    }
}
