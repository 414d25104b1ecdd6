/*
 * Background service that takes wearable events from the platform and forwards each kind to the
 * matching manager on the shared WearableManager: data changes to the data manager, messages to
 * the message manager, and peer connect or disconnect events to the node manager.
 */
package com.baidu.wear.common.mobileclient;

import android.content.Intent;

import org.norreria.wear.ows.WearableListenerService;
import org.norreria.wear.ows.DataEventBuffer;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.WearMessageEvent;

public class BWSDispatchingWearableListenerService extends WearableListenerService {

    private WearableManager wearableManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every callback below uses this manager, so it is fetched once when the service is
        // created.
        wearableManager = WearableManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDataChanged(DataEventBuffer eventBuffer) {
        wearableManager.getDataManager().dispatchEvents(eventBuffer);
    }

    @Override
    public void onMessageReceived(WearMessageEvent messageEvent) {
        wearableManager.getMessageManager().onMessageReceived(messageEvent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service if it is killed, and the intent is
        // not otherwise handled.
        return START_STICKY;
    }

    @Override
    public void onPeerConnected(Node node) {
        wearableManager.getNodeManager().notifyNodeConnected(node);
    }

    @Override
    public void onPeerDisconnected(Node node) {
        wearableManager.getNodeManager().notifyNodeDisconnected(node);
    }

}
