package com.baidu.wallet.core.utils;

import android.content.Context;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * String values in the named preferences file.
 */
public class SharedPreferencesUtils {
    public static void setParam(Context context, String file, String key, Object value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object getParam(Context context, String file, String key, Object defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, String.valueOf(defaultValue));
    }
}
