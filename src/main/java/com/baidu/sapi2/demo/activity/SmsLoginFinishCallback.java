/*
 * Closes SmsLoginActivity when the web view signals it is finished, setting no result.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class SmsLoginFinishCallback implements SapiWebView.OnFinishCallback {

    final SmsLoginActivity activity;

    SmsLoginFinishCallback(SmsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
