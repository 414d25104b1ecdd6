/*
 * Closes the fast registration activity whenever the web view signals that its flow has finished.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class FastRegFinishCallback implements SapiWebView.OnFinishCallback {

    final FastRegActivity activity;

    FastRegFinishCallback(FastRegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
