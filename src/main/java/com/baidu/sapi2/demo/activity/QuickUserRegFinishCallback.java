/*
 * Closes QuickUserRegActivity when the web view signals it is finished; no result is passed back
 * to the caller.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class QuickUserRegFinishCallback implements SapiWebView.OnFinishCallback {

    final QuickUserRegActivity activity;

    QuickUserRegFinishCallback(QuickUserRegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
