/*
 * Closes SinaSSOLoginActivity when the web view signals it is finished; no result is set for the
 * caller.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class SinaSSOFinishCallback implements SapiWebView.OnFinishCallback {

    final SinaSSOLoginActivity activity;

    SinaSSOFinishCallback(SinaSSOLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
