/*
 * Turns system broadcasts into commands for OTAService. Boot completion simply starts the service.
 * A finished DownloadManager download is forwarded with its download id under the service's
 * completion action. A connectivity change is forwarded as a network-change action, and any other
 * action is logged and ignored.
 */
package com.baidu.wear.ota;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.wear.ota.util.OtaLog;

public class ExternalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((null == intent) || (null == intent.getAction())) {
            OtaLog.logDebug("OTAExternalReceiver", "invalid intent");
            return;
        }

        String act = intent.getAction();
        OtaLog.logInfo("OTAExternalReceiver", "action = " + act);


        if (Intent.ACTION_BOOT_COMPLETED.equals(act)) {
            // power on or reboot
            Intent intentService = new Intent(context, OTAService.class);
            context.startService(intentService);
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(act)) {
            Intent downloadFinishedIntent = new Intent(context, OTAService.class);
            downloadFinishedIntent.setAction("com.baidu.action.ota.COMPLETE_DOWNLOAD");
            // The id defaults to -1 when the broadcast carries none; OTAService acts on a
            // completion only while it has a nonzero download id stored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            downloadFinishedIntent.putExtra("com.baidu.extra.ota.download.id", downloadId);
            context.startService(downloadFinishedIntent);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(act)) {
            Intent networkChangedIntent = new Intent(context, OTAService.class);
            networkChangedIntent.setAction("com.baidu.action.ota.network.change");
            context.startService(networkChangedIntent);
        }
    }
}
