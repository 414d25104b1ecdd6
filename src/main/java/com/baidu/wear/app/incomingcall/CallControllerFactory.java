package com.baidu.wear.app.incomingcall;

import android.content.Context;

public class CallControllerFactory {

    /**
     * Retrieves the current CallController that should be used to interact with the telephony stack
     * on this device.
     */
    public static CallController create(Context context) {
        return new TelephonyCallController(context);
    }
}
