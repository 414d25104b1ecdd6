package com.baidu.scancode.ui;

/**
 * The account's pay password, checked, opens the service with it, as a newly set one does.
 */
class PasswordCheckCallback extends PasswordSetCallback {
    PasswordCheckCallback(OpenScanCodeActivity activity) {
        super(activity);
    }
}
