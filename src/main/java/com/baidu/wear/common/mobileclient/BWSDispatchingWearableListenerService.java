package com.baidu.wear.common.mobileclient;

import android.content.Intent;

import org.norreria.wear.ows.WearableListenerService;
import org.norreria.wear.ows.c_2;

/**
 * Forwards service callbacks to the shared WearableManager's data, message and node managers.
 */
public class BWSDispatchingWearableListenerService extends WearableListenerService {

    private WearableManager wearableManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Callbacks below depend on wearableManager, so it must be set here before any event
        // arrives.
        wearableManager = WearableManager.getInstance(getApplicationContext());
    }

    @Override
    public void a(c_2 eventBuffer) {
        wearableManager.getDataManager().dispatchEvents(eventBuffer);
    }

    @Override
    public void a(org.norreria.wear.ows.j messageEvent) {
        wearableManager.getMessageManager().onMessageReceived(messageEvent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after it is killed; the intent is ignored.
        return START_STICKY;
    }

    @Override
    public void a(org.norreria.wear.ows.k node) {
        wearableManager.getNodeManager().notifyNodeConnected(node);
    }

    @Override
    public void b(org.norreria.wear.ows.k node) {
        wearableManager.getNodeManager().notifyNodeDisconnected(node);
    }

}
