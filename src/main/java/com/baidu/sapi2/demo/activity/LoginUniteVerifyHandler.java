/*
 * Starts UniteVerifyActivity when the web view asks for unified verification, passing along the
 * token and ad text it supplied plus a fixed return URL.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;

import com.baidu.sapi2.SapiWebView;

class LoginUniteVerifyHandler implements SapiWebView.UniteVerifyHandler {
    final LoginActivity activity;

    LoginUniteVerifyHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleUniteVerify(String verifyToken, String adText) {
        Intent intent = new Intent(activity, UniteVerifyActivity.class);
        intent.putExtra("EXTRA_VERIFY_TOKEN", verifyToken);
        intent.putExtra("EXTRA_RETURN_URL", "http://www.nuomi.com");
        intent.putExtra("EXTRA_AD_TEXT", adText);
        // The activity is started without a result and without finishing, so LoginActivity stays
        // on the back stack.
        activity.startActivity(intent);
    }
}
