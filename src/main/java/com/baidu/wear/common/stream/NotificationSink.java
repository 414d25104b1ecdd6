/*
 * Declares a target that takes notifications keyed by package and tag and signals updates through
 * a registered callback.
 */
package com.baidu.wear.common.stream;

import android.app.Notification;

public interface NotificationSink {

    public interface Callback {

        void onUpdate();

    }

    public int postNotification(String packageName, String tag,
            Notification notification, String tagExtra);

    public void registerCallback(Callback callback);

}
