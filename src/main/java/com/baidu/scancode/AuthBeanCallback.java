/*
 * Moves the result of an authorization request bean onto the main looper, so the follow-up work
 * runs there whatever thread reports the result. Failures go to AuthFailRunnable with the error
 * code and message. Success goes to AuthorizeCheckTask. Both tasks read this object's fields.
 */
package com.baidu.scancode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wallet.core.beans.IBeanResponseCallback;

class AuthBeanCallback implements IBeanResponseCallback {
    final BaiduWalletServiceControllerForScancode controller;
    final Context context;
    /**
     * Passed on unchanged when AuthRetryLoginListener fetches the authorization status again.
     */
    final String message;
    final BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback;

    AuthBeanCallback(BaiduWalletServiceControllerForScancode baiduWalletServiceControllerForScancode, Context context, String str, BaiduWalletForScancodeInterface.ISetAuthorizeCallback iSetAuthorizeCallback) {
        this.controller = baiduWalletServiceControllerForScancode;
        this.context = context;
        this.message = str;
        this.callback = iSetAuthorizeCallback;
    }

    /**
     * Only the second code, i2, is passed on; the first int is ignored.
     */
    public void onBeanExecFailure(int i, int i2, String str) {
        new Handler(Looper.getMainLooper()).post(new AuthFailRunnable(this, i2, str));
    }

    public void onBeanExecSuccess(int i, Object obj, String str) {
        new Handler(Looper.getMainLooper()).post(new AuthorizeCheckTask(this));
    }
}
