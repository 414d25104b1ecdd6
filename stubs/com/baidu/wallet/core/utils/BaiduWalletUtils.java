package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.content.Context;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 */
public class BaiduWalletUtils {
    public static void startActivityAnim(Context context) {
        if (context instanceof Activity) ((Activity) context).overridePendingTransition(0, 0);
    }
}
