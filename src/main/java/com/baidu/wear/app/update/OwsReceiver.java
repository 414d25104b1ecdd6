/*
 * Relays download broadcasts to OwsUpdatePopup. Progress values are passed on unchanged. A FAILED,
 * CANCEL or UNKNOWN state shows the server-error view and FINISH calls showError; any other state
 * is only logged.
 */
package com.baidu.wear.app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.clientupdate.download.DownloadState;
import com.baidu.wear.common.util.Logger;

public class OwsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(action)) {
            // Defaults to 0 when the broadcast carries no progress extra.
            final int progress = intent.getIntExtra("progress", 0);
            Logger.logVerbose("OwsUpdate", "ows download progress:" + progress);
            OwsUpdatePopup.getInstance(context).setProgress(progress);
        } else if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(action)) {
            DownloadState state = (DownloadState) intent.getSerializableExtra("state");

            Logger.logVerbose("OwsUpdate", "ows download state : " + state);
            if (state == DownloadState.FAILED
                    || state == DownloadState.CANCEL
                    || state == DownloadState.UNKNOWN)
                {
                OwsUpdatePopup.getInstance(context).showServerError();
            } else if (state == DownloadState.FINISH) {
                OwsUpdatePopup.getInstance(context).showError();
            }
        }
    }

}
