package com.baidu.wallet.base.datamodel;

import android.content.Context;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to setLoggedIn may say otherwise. This is the wallet's saved sign-in, which holds nothing.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public void logout() {
    }

    /** The wallet keeps no sign-in of its own here. */
    public void saveBdussOrToken(int loginType, String value) {
    }

    public void saveBduss(String bduss) {
    }
}
