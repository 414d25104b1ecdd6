/*
 * Closes OperationRecordActivity when the web view signals it is finished, with no result set for
 * whoever started it.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class OperationRecordFinishCallback implements SapiWebView.OnFinishCallback {


    final OperationRecordActivity activity;

    OperationRecordFinishCallback(OperationRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
