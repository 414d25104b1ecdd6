/*
 * Moves the result of a scan-code refresh bean onto the main looper. Failures go to
 * ErrorResultTask, which turns the code into JSON. Successes go to ScanCodeResultTask, which
 * checks the response and the authorization. Both report through the stored
 * IRefreshScancodeCallback.
 */
package com.baidu.scancode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wallet.core.beans.IBeanResponseCallback;

class RefreshBeanCallback implements IBeanResponseCallback {
    final BaiduWalletServiceControllerForScancode controller;
    final Context context;
    /**
     * Key later passed to getAuthorizeForWatch when the response arrives.
     */
    final String extra;
    final BaiduWalletForScancodeInterface.IRefreshScancodeCallback callback;

    RefreshBeanCallback(BaiduWalletServiceControllerForScancode baiduWalletServiceControllerForScancode, Context context, String str, BaiduWalletForScancodeInterface.IRefreshScancodeCallback iRefreshScancodeCallback) {
        this.controller = baiduWalletServiceControllerForScancode;
        this.context = context;
        this.extra = str;
        this.callback = iRefreshScancodeCallback;
    }

    public void onBeanExecFailure(int i, int i2, String str) {
        new Handler(Looper.getMainLooper()).post(new ErrorResultTask(this, i2, str));
    }

    public void onBeanExecSuccess(int i, Object obj, String str) {
        new Handler(Looper.getMainLooper()).post(new ScanCodeResultTask(this, obj));
    }
}
