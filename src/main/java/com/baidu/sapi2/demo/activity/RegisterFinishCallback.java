/*
 * Closes RegisterActivity when the web view reports it is finished, without setting any result.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class RegisterFinishCallback implements SapiWebView.OnFinishCallback {

    final RegisterActivity activity;

    RegisterFinishCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
