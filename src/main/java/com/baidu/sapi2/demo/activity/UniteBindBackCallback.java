/*
 * Passes the web view's back event to UniteBindActivity.goBackOrFinish, which chooses between
 * stepping back and closing.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class UniteBindBackCallback implements SapiWebView.OnBackCallback {

    final UniteBindActivity activity;

    UniteBindBackCallback(UniteBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.goBackOrFinish();
    }
}
