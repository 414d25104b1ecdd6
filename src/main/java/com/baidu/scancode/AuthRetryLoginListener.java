/*
 * Finishes the retry login that AuthFailRunnable starts after error 5003. On success it saves the
 * credential and asks the controller to fetch the authorization status again with the original
 * message and callback. On failure it shows a login-failure toast and reports false.
 */
package com.baidu.scancode;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class AuthRetryLoginListener implements ILoginBackListener {
    final AuthFailRunnable owner;

    AuthRetryLoginListener(AuthFailRunnable authFailRunnable) {
        this.owner = authFailRunnable;
    }

    public void onFail(int i, String str) {
        GlobalUtils.toast(this.owner.parent.context, ResUtils.getString(this.owner.parent.context, "wallet_base_login_fail"));
        // The null check lets the failure path run even when no callback was supplied.
        if (this.owner.parent.callback != null) {
            this.owner.parent.callback.onSetAuthorize(false);
        }
    }

    public void onSuccess(int i, String str) {
        AccountManager.getInstance(this.owner.parent.context).saveBdussOrToken(i, str);
        this.owner.parent.controller.fetchAuthorizeStatus(this.owner.parent.context, this.owner.parent.message, this.owner.parent.callback);
    }
}
