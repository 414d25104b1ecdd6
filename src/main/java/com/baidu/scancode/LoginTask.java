/*
 * Runnable that starts a wallet login for an authorize request. It carries the context, key and
 * callback so that LoginResultListener can report failure or retry setAuthorize after the login.
 */
package com.baidu.scancode;

import android.content.Context;

import com.baidu.wallet.api.BaiduWallet;

class LoginTask implements Runnable {
    final BaiduWalletForScancode scancode;
    final Context context;
    final String key;
    final BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback;

	LoginTask(BaiduWalletForScancode b, Context c, String k, BaiduWalletForScancodeInterface.ISetAuthorizeCallback cb) {
        scancode = b;
        context = c;
        key = k;
        callback = cb;
    }

    @Override
    public void run() {
        BaiduWallet.getInstance().login(new LoginResultListener(this));
    }
}
