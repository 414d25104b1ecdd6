/*
 * Relays each received broadcast to PhoneStateIntentService with all its extras copied, so the
 * service's state and incoming_number lookups see the original values.
 */
package com.baidu.wear.app.incomingcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    public PhoneStateBroadcastReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        Intent incomingCallIntent = new Intent(context, PhoneStateIntentService.class);
        Bundle b = intent.getExtras();
        if (b != null) {
            incomingCallIntent.putExtras(b);
        }

        context.startService(incomingCallIntent);
    }
}
