/*
 * Passes the web view's back event to UniteVerifyActivity.goBackOrFinish, which chooses between
 * stepping back and closing.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class UniteVerifyBackCallback implements SapiWebView.OnBackCallback {

    final UniteVerifyActivity activity;

    UniteVerifyBackCallback(UniteVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.goBackOrFinish();
    }
}
