/*
 * Closes ModifyPwdActivity when the web view reports the flow finished, without setting any result
 * for the caller.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class ModifyPwdFinishCallback implements SapiWebView.OnFinishCallback {


    final ModifyPwdActivity activity;

    ModifyPwdFinishCallback(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
