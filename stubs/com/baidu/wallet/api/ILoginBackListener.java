package com.baidu.wallet.api;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to setLoggedIn may say otherwise. This hears how a wallet sign-in ends.
 */
public interface ILoginBackListener {
    void onSuccess(int loginType, String token);

    void onFail(int errorCode, String message);
}
