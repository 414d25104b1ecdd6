/*
 * Closes ModifyPwdActivity on the web view's finish event, with no result set; it has the same
 * body as ModifyPwdFinishCallback.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class ModifyPwdCloseCallback implements SapiWebView.OnFinishCallback {


    final ModifyPwdActivity activity;

    ModifyPwdCloseCallback(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
