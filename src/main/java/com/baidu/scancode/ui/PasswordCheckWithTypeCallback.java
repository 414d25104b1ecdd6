package com.baidu.scancode.ui;

/**
 * The pay password checked for pay codes opens the service with it, as a newly set one does.
 */
class PasswordCheckWithTypeCallback extends PasswordSetCallback {
    PasswordCheckWithTypeCallback(OpenScanCodeActivity activity) {
        super(activity);
    }
}
