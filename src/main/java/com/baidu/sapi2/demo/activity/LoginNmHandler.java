/*
 * Answers the web view's NM-login request with a short toast only; it starts no screen and leaves
 * LoginActivity open.
 */
package com.baidu.sapi2.demo.activity;

import android.widget.Toast;

import com.baidu.sapi2.SapiWebView;

class LoginNmHandler implements SapiWebView.NMLoginHandler {


    final LoginActivity activity;

    LoginNmHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleNMLogin() {
        Toast.makeText(activity, "糯米登录", Toast.LENGTH_SHORT).show();
    }
}
