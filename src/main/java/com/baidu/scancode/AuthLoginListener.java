/*
 * Continues an authorization request once the user has logged in. It stores the new credential,
 * then asks controller.getAuthorize about the given key. A true answer leads to the password check
 * before authorizing; false fetches the authorization status again. A failed login ends the
 * request by reporting false to the caller.
 */
package com.baidu.scancode;

import android.content.Context;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;

class AuthLoginListener implements ILoginBackListener {
    final BaiduWalletServiceControllerForScancode controller;
    final Context context;
    final String extra;
    final BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback;

    AuthLoginListener(BaiduWalletServiceControllerForScancode baiduWalletServiceControllerForScancode, Context context, String str, BaiduWalletForScancodeInterface.ISetAuthorizeCallback iSetAuthorizeCallback) {
        this.controller = baiduWalletServiceControllerForScancode;
        this.context = context;
        this.extra = str;
        this.callback = iSetAuthorizeCallback;
    }

    public void onFail(int i, String str) {
        this.callback.onSetAuthorize(false);
    }

    public void onSuccess(int i, String str) {
        // Saved before either controller call, so the follow-up requests start only after the
        // account holds the new credential.
        AccountManager.getInstance(this.context).saveBdussOrToken(i, str);
        if (this.controller.getAuthorize(this.context, this.extra)) {
            this.controller.checkPasswordThenAuthorize(this.context, this.extra, this.callback);
        } else {
            this.controller.fetchAuthorizeStatus(this.context, this.extra, this.callback);
        }
    }
}
