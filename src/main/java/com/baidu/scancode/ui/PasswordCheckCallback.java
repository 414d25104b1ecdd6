package com.baidu.scancode.ui;

import com.baidu.wallet.base.controllers.PasswordController;

/**
 * The account's pay password, checked, opens the service with it. A failure leaves the screen as it is.
 */
class PasswordCheckCallback implements PasswordController.IPwdListener {
    final OpenScanCodeActivity activity;

    PasswordCheckCallback(OpenScanCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(int errorCode, String message) {
    }

    @Override
    public void onSucceed(String password) {
        activity.submitOpen(password);
    }
}
