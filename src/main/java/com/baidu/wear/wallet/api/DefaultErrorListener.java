package com.baidu.wear.wallet.api;

import android.content.Context;
import android.content.Intent;

/**
 * Default error listener that opens the settings screen when the device is not authorized
 */
public class DefaultErrorListener implements FailureListener {
    private Context context;
    
    public DefaultErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // Only 20001, the code WalletTask.reportNoAuthor sends, is handled. All other codes are
        // ignored.
        if (errorCode == 20001) { 
            Intent intent = new Intent(context.getApplicationContext(), SettingsActivity2.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

}
