/*
 * Turns a failed scan-code refresh into a JSON result for the caller on the main thread. Every
 * branch passes the raw error code along with JSON from controller.getJson, and differs only in
 * the message and side effects.
 */
package com.baidu.scancode;

import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.ResUtils;

class ErrorResultTask implements Runnable {
    final RefreshBeanCallback parent;
    final int errorCode;
    final String errorMessage;

    ErrorResultTask(RefreshBeanCallback refreshBeanCallback, int i, String str) {
        this.parent = refreshBeanCallback;
        this.errorCode = i;
        this.errorMessage = str;
    }

    public void run() {
        String json;
        // 65231..65233: the pay code feature is not opened yet
        if (this.errorCode == 65231 || this.errorCode == 65232 || this.errorCode == 65233) {
            // For these codes the server message is replaced by the "scan_code_not_open_fukuanma"
            // string resource.
            json = this.parent.controller.getJson(this.errorCode, ResUtils.getString(this.parent.context, "scan_code_not_open_fukuanma"), "");
        } else if (this.errorCode == 5003) {
            // For 5003 the account is also logged out locally, but no login is started; the caller
            // gets the server message like any other error.
            AccountManager.getInstance(this.parent.context).logout();
            json = this.parent.controller.getJson(this.errorCode, this.errorMessage, "");
        } else {
            json = this.parent.controller.getJson(this.errorCode, this.errorMessage, "");
        }
        this.parent.callback.onRefreshResult(this.errorCode, json);
    }
}
