package com.baidu.wallet.core;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * The wallet server's address is the setting "wallet_host" (empty: no server, requests fail).
 */
public class DebugConfig {
    private final Context context;

    private DebugConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DebugConfig getInstance(Context context) {
        return new DebugConfig(context);
    }

    public String getEnvironment() {
        return "ONLINE";
    }

    public String getWalletHttpHost() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("wallet_host", "");
    }

    public String getWalletHttpsHost() {
        return getWalletHttpHost();
    }
}
