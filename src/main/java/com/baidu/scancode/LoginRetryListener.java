/*
 * Handles the login that AuthorizeRetryTask starts, reaching the context, key, controller and
 * callback through owner.task. On success it saves the credential and calls toggleAuthorize with
 * the current uid. On failure it logs out, shows a login-failure toast and reports false.
 */
package com.baidu.scancode;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class LoginRetryListener implements ILoginBackListener {
    final AuthorizeRetryTask owner;

    LoginRetryListener(AuthorizeRetryTask authorizeRetryTask) {
        this.owner = authorizeRetryTask;
    }

    public void onFail(int i, String str) {
        // Unlike AuthRetryLoginListener, a failed login here also logs the account out before the
        // toast.
        AccountManager.getInstance(this.owner.task.context).logout();
        GlobalUtils.toast(this.owner.task.context, ResUtils.getString(this.owner.task.context, "wallet_base_login_fail"));
        if (this.owner.task.callback != null) {
            this.owner.task.callback.onSetAuthorize(false);
        }
    }

    public void onSuccess(int i, String str) {
        AccountManager.getInstance(this.owner.task.context).saveBdussOrToken(i, str);
        // getUid is called only after the credential has been saved.
        this.owner.task.controller.toggleAuthorize(this.owner.task.context, this.owner.task.extra, this.owner.task.controller.getUid(this.owner.task.context), this.owner.task.callback);
    }
}
