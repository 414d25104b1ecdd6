/*
 * Closes the profile activity when the web view reports that its flow is finished, without setting
 * a result.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class FillUProfileFinishCallback implements SapiWebView.OnFinishCallback {

    final FillUProfileActivity activity;

    FillUProfileFinishCallback(FillUProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
