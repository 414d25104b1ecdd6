/*
 * Failure listener for the wallet API that reacts only to error code 20001 by opening
 * SettingsActivity; other codes are ignored.
 */
package com.baidu.wear.app.wallet;

import android.content.Intent;

import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.app.WearApplication;
import com.baidu.wear.wallet.api.FailureListener;

/**
 * 错误码为20001时打开设置页面。<br/>
 */
public class SettingsLauncher implements FailureListener {

    @Override
    public void onFailure(int errorCode, String message) {

        if (errorCode == 20001) {
            Intent goSettings = new Intent(WearApplication.getInstance(), SettingsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            goSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WearApplication.getInstance().startActivity(goSettings);
        }
    }
}
