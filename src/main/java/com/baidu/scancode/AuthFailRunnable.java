/*
 * Runs on the main thread after an authorization request fails and picks a recovery by error code.
 * It either opens the scan-code activity, starts a fresh login that hands off to
 * AuthRetryLoginListener, or shows a toast and reports false to the caller.
 */
package com.baidu.scancode;

import android.text.TextUtils;

import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class AuthFailRunnable implements Runnable {
    final AuthBeanCallback parent;
    final int errorCode;
    final String errorMessage;

    AuthFailRunnable(AuthBeanCallback parent, int i, String str) {
        this.parent = parent;
        this.errorCode = i;
        this.errorMessage = str;
    }

    public void run() {
        // 65231..65233: the pay code feature is not opened yet
        if (this.errorCode == 65231 || this.errorCode == 65232 || this.errorCode == 65233) {
            this.parent.controller.openScanCodeActivity(this.parent.context, this.errorCode);
        } else if (this.errorCode == 5003) {
            // log out, log in again and retry
            AccountManager.getInstance(this.parent.context).logout();
            // The caller's callback is not called on this path; AuthRetryLoginListener reports to
            // it once the login finishes.
            BaiduWallet.getInstance().login(new AuthRetryLoginListener(this));
        } else {
            // When the server sent no message (null or "") the "fp_get_data_fail" string resource
            // is shown instead; a non-empty message is shown as is.
            String message = TextUtils.isEmpty(this.errorMessage) ? ResUtils.getString(this.parent.context, "fp_get_data_fail") : this.errorMessage;
            GlobalUtils.toast(this.parent.context, message);
            this.parent.callback.onSetAuthorize(false);
        }
    }
}
