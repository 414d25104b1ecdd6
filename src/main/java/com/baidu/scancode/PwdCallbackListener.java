/*
 * Moves the outcome of a password check onto the main looper: failure posts AuthorizeFailTask and
 * success posts AuthorizeRetryTask. It keeps the controller, context, key string and authorization
 * callback so that the posted task can read them.
 */
package com.baidu.scancode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wallet.base.controllers.PasswordController;

class PwdCallbackListener implements PasswordController.IPwdListener {
    final BaiduWalletServiceControllerForScancode controller;
    final Context context;
    final String extra;
    final BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback;

    PwdCallbackListener(BaiduWalletServiceControllerForScancode baiduWalletServiceControllerForScancode, Context context, String str, BaiduWalletForScancodeInterface.ISetAuthorizeCallback iSetAuthorizeCallback) {
        this.controller = baiduWalletServiceControllerForScancode;
        this.context = context;
        this.extra = str;
        this.callback = iSetAuthorizeCallback;
    }

    public void onFail(int i, String str) {
        new Handler(Looper.getMainLooper()).post(new AuthorizeFailTask(this));
    }

    /**
     * The password string str is not passed on to the task.
     */
    public void onSucceed(String str) {
        new Handler(Looper.getMainLooper()).post(new AuthorizeRetryTask(this));
    }
}
