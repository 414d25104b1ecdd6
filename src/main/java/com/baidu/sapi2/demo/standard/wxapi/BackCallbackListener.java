/*
 * Closes the Weixin entry screen when the SapiWebView reports a back action.
 */
package com.baidu.sapi2.demo.standard.wxapi;

import com.baidu.sapi2.SapiWebView;

class BackCallbackListener implements SapiWebView.OnBackCallback {

    final WXEntryActivity activity;

    BackCallbackListener(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.finish();
    }

}
