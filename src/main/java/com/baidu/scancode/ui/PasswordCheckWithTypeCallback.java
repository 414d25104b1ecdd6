package com.baidu.scancode.ui;

import com.baidu.wallet.base.controllers.PasswordController;

/**
 * The pay password checked for pay codes opens the service with it. A failure leaves the screen as it is.
 */
class PasswordCheckWithTypeCallback implements PasswordController.IPwdListener {
    final OpenScanCodeActivity activity;

    PasswordCheckWithTypeCallback(OpenScanCodeActivity activity) {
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
