package com.baidu.query.util;

import android.content.Context;
import android.preference.PreferenceManager;
import com.baidu.wear.app.R;

/**
 * Settings of the number lookup: debug logging and the app's credentials, set by
 * QueryClient.init, and the lookup server's address, a setting of the app.
 */
public final class DxConfig {
    public static boolean DEBUG = false;
    public static String appKey;
    public static String appSecret;

    private DxConfig() {
    }

    /** The lookup server: the "query_server_url" preference, else the app's default. */
    public static String serverUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("query_server_url", context.getString(R.string.query_server_url));
    }
}
