package com.baidu.android.pay;

import android.util.Base64;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * Its encryption is the service's: values are only encoded here.
 */
public class SafePay {
    private static final SafePay INSTANCE = new SafePay();

    public static SafePay getInstance() {
        return INSTANCE;
    }

    public String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public String getpw() {
        return "";
    }
}
