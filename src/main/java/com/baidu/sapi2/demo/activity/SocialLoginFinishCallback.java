/*
 * Closes SocialLoginActivity when the web view reports it is finished, keeping any result already
 * set by its auth listener.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class SocialLoginFinishCallback implements SapiWebView.OnFinishCallback {

    final SocialLoginActivity activity;

    SocialLoginFinishCallback(SocialLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
