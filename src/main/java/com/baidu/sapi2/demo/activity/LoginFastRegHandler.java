/*
 * When the web view asks for fast registration, starts FastRegActivity for a result, which returns
 * to LoginActivity.onActivityResult with request code 1003.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;

import com.baidu.sapi2.SapiWebView;

class LoginFastRegHandler implements SapiWebView.FastRegHandler {

    final LoginActivity activity;

    LoginFastRegHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleFastReg() {
        Intent intent = new Intent(activity, FastRegActivity.class);
        activity.startActivityForResult(intent, 1003);
    }
}
