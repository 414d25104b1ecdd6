package com.baidu.wallet.core.utils;

import android.util.Log;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
