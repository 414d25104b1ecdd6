/*
 * Runnable that turns a payment-result response into JSON for the owner's callback. It acts only
 * when resultCode is 53252, the bean id requestScanCodeResult uses, and the result is a
 * QueryPayResultResponse; any other code or type reports nothing.
 */
package com.baidu.scancode;

import com.baidu.scancode.datamodel.QueryPayResultResponse;
import com.baidu.wallet.core.utils.ResUtils;

class PayResultRunnable implements Runnable {
    final PayResultBeanCallback owner;
    final int resultCode;
    final Object result;
    PayResultRunnable(PayResultBeanCallback p, int resultCode, Object result) {
        owner = p;
        this.resultCode = resultCode;
        this.result = result;
    }

    @Override
    public void run() {
        if (resultCode == 53252) {
            if (result instanceof QueryPayResultResponse) {
                QueryPayResultResponse response = (QueryPayResultResponse) result;
                if (response != null) {
                    // Success is reported to the callback as code 0 with the envelope from
                    // buildQueryResultJson.
                    String json = owner.controller.buildQueryResultJson(response);
                    owner.callback.onRequestPayResult(0, json);
                } else {
                    String json = owner.controller.getJson(-4,
                            ResUtils.getString(owner.context, "ebpay_resolve_error"),
                            "");
                    owner.callback.onRequestPayResult(-4, json);
                }
            }
        }
    }
}
