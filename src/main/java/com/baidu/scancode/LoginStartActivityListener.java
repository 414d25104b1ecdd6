/*
 * Waits for a login to succeed before starting an activity. Once the login succeeds, the string
 * from the login is saved through saveBduss, and then the stored intent is launched with the
 * wallet's start animation.
 */
package com.baidu.scancode;

import android.content.Context;
import android.content.Intent;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.BaiduWalletUtils;

class LoginStartActivityListener implements ILoginBackListener {
    final BaiduWalletServiceControllerForScancode controller;
    final Context context;
    final Intent intent;

    LoginStartActivityListener(BaiduWalletServiceControllerForScancode baiduWalletServiceControllerForScancode, Context context, Intent intent) {
        this.controller = baiduWalletServiceControllerForScancode;
        this.context = context;
        this.intent = intent;
    }

    /**
     * A failed login leaves the activity unstarted and reports nothing.
     */
    public void onFail(int i, String str) {
    }

    public void onSuccess(int i, String str) {
        // Saves only str through saveBduss, while the other listeners also pass the type code i to
        // saveBdussOrToken.
        AccountManager.getInstance(this.context).saveBduss(str);
        this.context.startActivity(this.intent);
        BaiduWalletUtils.startActivityAnim(this.context);
    }
}
