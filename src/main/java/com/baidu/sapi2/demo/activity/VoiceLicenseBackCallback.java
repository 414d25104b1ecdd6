/*
 * Sends the web view's back event to activity.goBackOrFinish, which decides between going back and
 * closing.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class VoiceLicenseBackCallback implements SapiWebView.OnBackCallback {

    final VoiceLicenseActivity activity;

    VoiceLicenseBackCallback(VoiceLicenseActivity activity) {
        this.activity = activity;
    }

    /**
     * 返回按钮回调
     */
    @Override
    public void onBack() {
        activity.goBackOrFinish();
    }

}
