/*
 * Closes the forgotten-password activity as soon as the web view signals that its flow has ended.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class ForgetPwdFinishCallback implements SapiWebView.OnFinishCallback {
    final ForgetPwdActivity activity;

    ForgetPwdFinishCallback(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
