/*
 * Closes UniteBindActivity when the web view signals it is finished, with no result set for the
 * caller.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class UniteBindFinishCallback implements SapiWebView.OnFinishCallback {

    final UniteBindActivity activity;

    UniteBindFinishCallback(UniteBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
