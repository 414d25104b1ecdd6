/*
 * Sends the web view's back event to the activity's goBack, so back handling stays in the
 * activity.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class ForgetPwdBackCallback implements SapiWebView.OnBackCallback {

    final ForgetPwdActivity activity;

    ForgetPwdBackCallback(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.goBack();
    }
}
