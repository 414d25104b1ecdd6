/*
 * Sends the web view's back event to the activity's handleBack, so what back means is decided
 * there.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class FillUProfileBackCallback implements SapiWebView.OnBackCallback {

    final FillUProfileActivity activity;

    FillUProfileBackCallback(FillUProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.handleBack();
    }
}
