/*
 * Closes the Weixin entry screen when the SapiWebView reports that its flow has finished.
 */
package com.baidu.sapi2.demo.standard.wxapi;

import com.baidu.sapi2.SapiWebView;

class FinishCallbackListener implements SapiWebView.OnFinishCallback {

    final WXEntryActivity activity;

    FinishCallbackListener(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

}
