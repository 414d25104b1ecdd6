/*
 * Forwards broadcasts to the WearSettingsSync singleton and ignores them while no instance exists.
 */
package com.baidu.wear.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.wear.common.util.Logger;

public class SettingsChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("Clockwork.Settings", "got intent " + intent);
        WearSettingsSync wearSettingsSync = WearSettingsSync.getInstance();
        if (wearSettingsSync == null) return;
        // The custom TIME_SYNC action only requests a time update; ACTION_TIME_CHANGED also posts
        // command 0, and any other action posts only command 0.
        String intentAction = intent.getAction();
        if ("com.baidu.wear.app.TIME_SYNC".equals(intentAction)) {
            wearSettingsSync.requestTimeUpdate();
        } else if (Intent.ACTION_TIME_CHANGED.equals(intentAction)) {
            wearSettingsSync.requestTimeUpdate();
            wearSettingsSync.postCommand(0);
        } else {
            wearSettingsSync.postCommand(0);
        }
    }
}
