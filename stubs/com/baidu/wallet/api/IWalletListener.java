package com.baidu.wallet.api;

import android.content.Context;

import java.util.Map;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to setLoggedIn may say otherwise. This is what the app hands the wallet: its sign-in.
 */
public interface IWalletListener {
    void onLoginChanaged(Context context, Map paramMap);

    void startPage(String url);

    void handlerWalletError(int errorCode);

    boolean isLogin();

    void login(ILoginBackListener backListener);

    String getLoginToken();

    int getLoginType();

    Map<String, String> getLoginData();
}
