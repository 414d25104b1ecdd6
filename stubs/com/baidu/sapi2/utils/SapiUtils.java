package com.baidu.sapi2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: its helpers.
 */
public final class SapiUtils {
    private SapiUtils() {
    }

    /** Whether a scanned text is a QR sign-in request of the service. */
    public static boolean isQrLoginSchema(String text) {
        return text != null && text.contains("sign=") && text.contains("cmd=login");
    }

    /** The parameters of a QR sign-in request. */
    public static Map<String, String> parseQrLoginSchema(String text) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(text);
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        return params;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean hasActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
