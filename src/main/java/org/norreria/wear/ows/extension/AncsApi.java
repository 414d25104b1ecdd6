package org.norreria.wear.ows.extension;

import org.norreria.wear.ows.notification.NotificationInfo;

/**
 * Notifications from a notification centre of the peer (ANCS).
 */
public interface AncsApi {

    interface AncsListener {
        void onAncsNotification(NotificationInfo notification);
    }
}
