/*
 * Closes UniteVerifyActivity when the web view signals it is finished, with no result set for the
 * caller.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class UniteVerifyFinishCallback implements SapiWebView.OnFinishCallback {


    final UniteVerifyActivity activity;

    UniteVerifyFinishCallback(UniteVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
