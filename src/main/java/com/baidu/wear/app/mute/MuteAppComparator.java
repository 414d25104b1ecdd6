/*
 * Orders mute app entries by sort key: "#" keys first, unprefixed keys next, "@" keys last, then
 * by label within a group; "#a", "b", "@c" sort in that order.
 */
package com.baidu.wear.app.mute;

import java.util.Comparator;

public class MuteAppComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return compareEntries((MuteAppEntry)a,(MuteAppEntry)b);
    }

    public int compareEntries(MuteAppEntry a, MuteAppEntry b) {
      
        // Equal labels compare as equal whatever their sort keys. Sort keys must be set first,
        // since they are dereferenced.
        if (a.getLabel().equals(b.getLabel())) {
            return 0;
        } else if (a.getSortKey().startsWith("#") == b.getSortKey().startsWith("#")
                && a.getSortKey().startsWith("@") == b.getSortKey().startsWith("@")) {
            return a.getLabel().compareTo(b.getLabel());
        } else if (a.getSortKey().startsWith("#") || b.getSortKey().startsWith("@")) {
            return -1;
        } else if (a.getSortKey().startsWith("@") || b.getSortKey().startsWith("#")) {
            return 1;
        } else {
            return a.getLabel().compareTo(b.getLabel());
        }
    }
}
