/*
 * Started (never bound) service that receives action and content intents for bridged notifications
 * and forwards each to the shared NotificationBridger, choosing the handler by the intent's action
 * string.
 */
package com.baidu.wear.common.stream.bridger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service which hands bridged notification action and content intents to the NotificationBridger.
 */
public class NotificationBridgerService extends Service {

    private NotificationBridger bridger;

    @Override
    public IBinder onBind(Intent intent) {
        return null; // unbound
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The bridger is fetched in onCreate, so it is set before any onStartCommand call uses it.
        bridger = NotificationBridger.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored; intents with any other action are also dropped silently.
        if (intent != null) {
            if (intent.getAction().equals(
                    "com.baidu.wear.common.stream.bridger.NotificationBridgerService.NOTIFICATION_ACTION")) {
                bridger.onBridgedActionIntent(intent);
            } else if (intent.getAction().equals(
                    "com.baidu.wear.common.stream.bridger.NotificationBridgerService.NOTIFICATION_CONTENT_INTENT")) {
                bridger.onBridgedContentIntent(intent);
            }
        }

        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return Service.START_NOT_STICKY;
    }
}
