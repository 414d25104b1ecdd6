/*
 * Routes the web view's back event to BindWidgetActivity.goBackOrFinish, so the activity decides
 * whether to step back or to close.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class BindWidgetBackCallback implements SapiWebView.OnBackCallback {
    final BindWidgetActivity activity;

    BindWidgetBackCallback(BindWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.goBackOrFinish();
    }
}
