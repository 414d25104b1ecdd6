package com.baidu.android.common.d;

import android.content.Context;
import android.provider.Settings;

/**
 * STAND-IN for the device-id helper of the com.baidu.android.common SDK, which is not served: a(ctx)
 * gives this device's id, the hex MD5 of its ANDROID_ID, the same on every call.
 */
public class a {
    public static String a(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(androidId);
        }
    }
}
