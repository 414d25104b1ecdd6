/*
 * Handles the daily alarm broadcast and package removal. On the alarm, it starts
 * UpdateCheckService only when the ows package is installed and a device name is saved in the
 * device preferences. When the ows package is removed, it cancels the update notification and the
 * update dialog.
 */
package com.baidu.wear.app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.wear.ows.UpdateDownloader;
import com.baidu.wear.app.DialogManager;
import com.baidu.wear.common.util.Logger;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("UpdateReceiver", "action:" + action);
        if ("com.baidu.wear.app.UPDATE_NOTIFICATION_ALARM".equals(action)) {
            Logger.logDebug("UpdateReceiver", "ACTION_UPDATE_NOTIFICATION_ALARM");
            if (UpdateDownloader.isOwsInstalled(context)) {
                SharedPreferences preference = context.getSharedPreferences("device", Context.MODE_PRIVATE);
                String address = preference.getString("selected_device_name", null);
                // The only test is whether selected_device_name is present; its value is not used.
                if (address != null) {
                    Intent service = new Intent(context, UpdateCheckService.class);
                    context.startService(service);
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Logger.logDebug("UpdateReceiver", "ACTION_PACKAGE_REMOVED");
            String dataString = intent.getDataString();
            // getDataString has the form package:<name>, so the whole string is compared.
            if ("package:org.norreria.wear.ows".equals(dataString)) {
                UpdateManager.cancelNotify(context);
                DialogManager.getInstance().cancelUpdateDialog();
            }
        }
    }
}
