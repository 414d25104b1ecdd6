/*
 * Turns a successful refresh response into the caller's result on the main thread. A response with
 * no pay_code gives code -4, and an account not authorized for this key gives -65535; each comes
 * with a string-resource message wrapped by getJson. Otherwise the result is code 0 with JSON
 * built from the response by buildCreateCodeJson.
 */
package com.baidu.scancode;

import android.text.TextUtils;

import com.baidu.scancode.datamodel.CreateScanCodeResponse;
import com.baidu.wallet.core.utils.ResUtils;

class ScanCodeResultTask implements Runnable {
    final RefreshBeanCallback parent;
    final Object response;

    ScanCodeResultTask(RefreshBeanCallback refreshBeanCallback, Object obj) {
        this.parent = refreshBeanCallback;
        this.response = obj;
    }

    public void run() {
        // Any other response type, including null, falls through and no callback is made.
        if (this.response instanceof CreateScanCodeResponse) {
            CreateScanCodeResponse createScanCodeResponse = (CreateScanCodeResponse) this.response;
            if (createScanCodeResponse == null || TextUtils.isEmpty(createScanCodeResponse.pay_code)) {
                String json = this.parent.controller.getJson(-4, ResUtils.getString(this.parent.context, "ebpay_resolve_error"), "");
                this.parent.callback.onRefreshResult(-4, json);
                return;
            }
            // Authorization is checked only after a pay_code is present, so an empty code reports
            // -4 even for an account that is not authorized.
            if (!BaiduWalletForScancode.getInstance().getAuthorizeForWatch(this.parent.context, this.parent.extra)) {
                String json2 = this.parent.controller.getJson(-65535, ResUtils.getString(this.parent.context, "scan_code_no_authorize_tips"), "");
                this.parent.callback.onRefreshResult(-65535, json2);
            } else {
                this.parent.callback.onRefreshResult(0, this.parent.controller.buildCreateCodeJson(createScanCodeResponse));
            }
        }
    }
}
