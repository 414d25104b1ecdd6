/*
 * Closes the AuthWidgetActivity it was built with once the SapiWebView reports that its flow has
 * finished, by calling finish on that activity.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class AuthWidgetFinishCallback implements SapiWebView.OnFinishCallback {
    final AuthWidgetActivity activity;

    AuthWidgetFinishCallback(AuthWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
