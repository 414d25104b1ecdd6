/*
 * Handles a login started for a pending authorization toggle, reading all its state from the
 * controller: context, pendingKey and authorizeCallback. On success it saves the credential and
 * calls toggleAuthorize with the current uid. On failure it logs out, shows a login-failure toast
 * and reports false.
 */
package com.baidu.scancode;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class ReLoginListener implements ILoginBackListener {
    final BaiduWalletServiceControllerForScancode controller;

    ReLoginListener(BaiduWalletServiceControllerForScancode baiduWalletServiceControllerForScancode) {
        this.controller = baiduWalletServiceControllerForScancode;
    }

    public void onFail(int i, String str) {
        AccountManager.getInstance(this.controller.context).logout();
        GlobalUtils.toast(this.controller.context, ResUtils.getString(this.controller.context, "wallet_base_login_fail"));
        // There is no null check here, so the controller's authorizeCallback must be set before
        // this login starts.
        this.controller.authorizeCallback.onSetAuthorize(false);
    }

    public void onSuccess(int i, String str) {
        AccountManager.getInstance(this.controller.context).saveBdussOrToken(i, str);
        // The controller fields are read when the login finishes, not when this listener is made,
        // so a later change to pendingKey changes which key is toggled.
        this.controller.toggleAuthorize(this.controller.context, this.controller.pendingKey, this.controller.getUid(this.controller.context), this.controller.authorizeCallback);
    }
}
