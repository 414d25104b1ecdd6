/*
 * Closes the license activity when the web view reports that it has finished.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class VoiceLicenseFinishCallback implements SapiWebView.OnFinishCallback {

    final VoiceLicenseActivity activity;

    VoiceLicenseFinishCallback(VoiceLicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

}
