/*
 * Click handler that opens the system wireless settings screen.
 */
package com.baidu.sapi2.demo.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system's network settings.
 */
public class NetworkSettingsListener implements View.OnClickListener {
    private final Context context;

    public NetworkSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the stored context start the screen even when it is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
