package com.baidu.wear.app.packagemanager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.baidu.wear.app.update.OwsUpdatePopup;
import com.baidu.wear.common.util.Logger;

/**
 * Receives package change broadcasts and forwards them to
 * {@link PackageUpdateService}.
 */
public class PackageUpdateReceiver extends WakefulBroadcastReceiver {

    public PackageUpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service to process the intent
        Logger.logDebug("AppSync", "onReceive action:" + intent.getAction());
        // The received intent itself is redirected to the service, so the service sees the
        // original action and package data. Only the target component changes, which is why
        // getAction below still returns the broadcast action.
        context.startService(intent.setClass(context, PackageUpdateService.class));

        // handle installation of the ows package
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The data string has the form "package:<name>", so the whole string is compared, not
            // the bare package name.
            if ("package:org.norreria.wear.ows".equals(intent.getDataString())) {
                Logger.logDebug("AppSync", "ows package installed");
                OwsUpdatePopup.getInstance(context).onInstallSuccess();
            }
        }
    }

}
