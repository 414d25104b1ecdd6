package com.baidu.scancode.ui;

import com.baidu.wallet.base.controllers.PasswordController;

/**
 * A newly set pay password opens the service with it. A failure leaves the screen as it is.
 */
class PasswordSetCallback implements PasswordController.IPwdListener {
    final OpenScanCodeActivity activity;

    PasswordSetCallback(OpenScanCodeActivity activity) {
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
