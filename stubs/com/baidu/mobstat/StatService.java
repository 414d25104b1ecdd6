package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the statistics SDK (com.baidu.mobstat), which is not served: the calls the app makes
 * are accepted and only written to the log (tag StatService); nothing is sent anywhere.
 */
public final class StatService {
    private StatService() {
    }

    private static final String TAG = "StatService";

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        Log.d(TAG, "channel " + channel);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
