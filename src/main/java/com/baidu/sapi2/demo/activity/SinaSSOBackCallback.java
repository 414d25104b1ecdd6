/*
 * Closes SinaSSOLoginActivity on the web view's back event at once, without first stepping back
 * through web history.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class SinaSSOBackCallback implements SapiWebView.OnBackCallback {

    final SinaSSOLoginActivity activity;

    SinaSSOBackCallback(SinaSSOLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.finish();
    }
}
