/*
 * Moves the result of a pay-result request bean onto the main looper. Failures become a
 * PayRequestErrorTask that carries the second error code and the message. Successes become a
 * PayResultRunnable that carries the bean id and the response object. Both tasks reach the
 * controller, the caller's callback and the context through this object.
 */
package com.baidu.scancode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.wallet.core.beans.IBeanResponseCallback;

class PayResultBeanCallback implements IBeanResponseCallback {
    final BaiduWalletServiceControllerForScancode controller;
    final BaiduWalletForScancodeInterface.IRequestPayResultCallback callback;
    final Context context;

    PayResultBeanCallback(BaiduWalletServiceControllerForScancode baiduWalletServiceControllerForScancode, BaiduWalletForScancodeInterface.IRequestPayResultCallback iRequestPayResultCallback, Context context) {
        this.controller = baiduWalletServiceControllerForScancode;
        this.callback = iRequestPayResultCallback;
        this.context = context;
    }

    /**
     * The first int is dropped on failure but passed on in the success case.
     */
    public void onBeanExecFailure(int i, int i2, String str) {
        new Handler(Looper.getMainLooper()).post(new PayRequestErrorTask(this, i2, str));
    }

    public void onBeanExecSuccess(int i, Object obj, String str) {
        new Handler(Looper.getMainLooper()).post(new PayResultRunnable(this, i, obj));
    }
}
