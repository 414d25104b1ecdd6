/*
 * Hands each back event from the web view to the auth widget activity by calling its handleBack
 * method; nothing else happens here.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

/**
 * 登录引导页(仅内部使用)
 */
class AuthWidgetBackCallback implements SapiWebView.OnBackCallback {

    final AuthWidgetActivity activity;

    AuthWidgetBackCallback(AuthWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.handleBack();
    }
}
