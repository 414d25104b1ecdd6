/*
 * Passes the web view's back event to OperationRecordActivity.goBackOrFinish, which chooses
 * between going back and closing.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class OperationRecordBackCallback implements SapiWebView.OnBackCallback {


    final OperationRecordActivity activity;

    OperationRecordBackCallback(OperationRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.goBackOrFinish();
    }
}
