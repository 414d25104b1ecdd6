/*
 * Decides whether a bridged stream item should be dropped: isFiltered rejects items from a fixed
 * set of excluded packages, and also rejects Google search items whose notification extras lack a
 * true "time_to_leave" flag. The excluded set is static and filled once when the class loads.
 */
package com.baidu.wear.common.stream.bridger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.baidu.wear.common.stream.StreamItem;
import com.baidu.wear.common.stream.StreamLog;

import java.util.HashSet;
import java.util.Set;

public class BridgedNotificationFilter {

    /**
     * Exact package names whose notifications are always filtered; matching is by whole-string
     * equality, so subpackages are not covered.
     */
    private static final Set<String> excludedPackages = new HashSet<String>();

    static {
        // android
        excludedPackages.add("android");

        // android
        excludedPackages.add("com.android.systemui");

        // android market
        excludedPackages.add("com.android.vending");

        // clock app
        excludedPackages.add("com.google.android.deskclock");

        // messages
        excludedPackages.add("com.android.mms");
        excludedPackages.add("com.google.android.talk");
        excludedPackages.add("com.lenovo.ideafriend");
        excludedPackages.add("com.android.contacts");
        excludedPackages.add("com.sonyericsson.conversations");
    }

    private final Context context;

    public BridgedNotificationFilter(Context context) {
        this.context = context;
    }

    // Only Google search items are checked for the time-to-leave flag; all others pass.
    private boolean isTimeToLeave(StreamItem streamItem) {
        boolean result = true;
        if (streamItem.getId().packageName.equals("com.google.android.googlequicksearchbox")) {
            Bundle bundle = NotificationCompat.getExtras(streamItem.getNotification());
            // getBoolean returns false when the key is absent, so a search notification without
            // the extra is treated as not time-to-leave and is filtered.
            result = bundle.getBoolean("time_to_leave");
            if (result) {
                StreamLog.logInfo("BridgedNotificationFilter", "This IS a time-to-leave notification");
            } else {
                StreamLog.logInfo("BridgedNotificationFilter", "This is NOT a time-to-leave notification");
            }
        }
        return result;
    }

    public boolean isFiltered(StreamItem streamItem) {
        // Example: a "com.android.mms" item is filtered by the set lookup alone; a Google search
        // item without the flag passes the lookup but is filtered because isTimeToLeave returns
        // false.
        return excludedPackages.contains(streamItem.getId().packageName) || !isTimeToLeave(streamItem);
    }
}
