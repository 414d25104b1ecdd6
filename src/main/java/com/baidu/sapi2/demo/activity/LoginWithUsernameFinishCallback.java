/*
 * Closes LoginWithUsernameActivity when the web view reports it is done, without setting a result,
 * unlike the success path of its auth listener.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class LoginWithUsernameFinishCallback implements SapiWebView.OnFinishCallback {

    final LoginWithUsernameActivity activity;

    LoginWithUsernameFinishCallback(LoginWithUsernameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
