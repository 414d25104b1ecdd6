package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

/**
 * Back steps through the web view's history first, and closes SocialLoginActivity only once there
 * is nothing left to go back to.
 */
class SocialLoginBackCallback implements SapiWebView.OnBackCallback {

    final SocialLoginActivity activity;

    /**
     * canGoBack and goBack act on this web view, not on the activity's own back stack.
     */
    final SapiWebView webView;

    SocialLoginBackCallback(SocialLoginActivity activity, SapiWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
