package com.baidu.wallet.api;

import android.content.Context;
import android.content.Intent;

import com.baidu.paysdk.ui.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to setLoggedIn may say otherwise.
 */
public class BaiduWallet {
    private static final BaiduWallet INSTANCE = new BaiduWallet();
    private IWalletListener walletListener;
    private boolean loggedIn;

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    public void initWallet(IWalletListener listener) {
        walletListener = listener;
    }

    /** For tests only: what the wallet answers about sign-in. */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    /** Signing in to the wallet service is refused. */
    public void login(ILoginBackListener listener) {
        listener.onFail(-1, "钱包服务不可用");
    }

    public Map<String, String> getLoginData() {
        return new HashMap<String, String>();
    }

    public String getLoginToken() {
        return null;
    }

    /** The wallet's own screens are the service's: its page screen opens and says so. */
    public void startWallet(Context context) {
        context.startActivity(new Intent(context, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
