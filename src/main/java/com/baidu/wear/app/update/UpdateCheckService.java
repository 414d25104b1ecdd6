package com.baidu.wear.app.update;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by the daily update alarm: checks for updates of this app and of the wearable service,
 * notifies, and stops.
 */
public class UpdateCheckService extends IntentService {
    public UpdateCheckService() {
        super("UpdateCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UpdateManager.checkUpdate(getApplicationContext());
    }
}
