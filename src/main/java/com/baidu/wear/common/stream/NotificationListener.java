/*
 * Declares callbacks for being told when a status bar notification is posted or removed.
 */
package com.baidu.wear.common.stream;

import android.service.notification.StatusBarNotification;

public interface NotificationListener {

    public void onNotificationPosted(StatusBarNotification notification);
    public void onNotificationRemoved(StatusBarNotification notification);
    
}
