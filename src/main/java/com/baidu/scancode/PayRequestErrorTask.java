/*
 * Runnable that reports a failed payment-result query to the owner's callback, passing errorCode
 * and a JSON envelope built from errorCode and message with empty content.
 */
package com.baidu.scancode;

import com.baidu.wallet.base.datamodel.AccountManager;

class PayRequestErrorTask implements Runnable {
    final PayResultBeanCallback owner;
    final int errorCode;
    final String message;

    PayRequestErrorTask(PayResultBeanCallback p, int errorCode, String message) {
        owner = p;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        // Error code 5003 also logs the account out before the failure is reported.
        if (errorCode == 5003) {
            AccountManager.getInstance(owner.context).logout();
        }
        String json = owner.controller.getJson(errorCode,
                message, "");
        owner.callback.onRequestPayResult(errorCode, json);
    }
}
