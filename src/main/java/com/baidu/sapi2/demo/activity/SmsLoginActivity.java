/*
 * Quick phone login screen: onCreate sets the layout and initWebView loads the login page with
 * argument 1, with finish, authorization and social-login handlers attached. onActivityResult
 * hands every result to the web view, then replays request code 1001 on the same
 * authorizationListener that the page uses.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

/**
 * 手机快捷登录
 */
public class SmsLoginActivity extends Activity {

    private SapiWebView webView;
    /**
     * Shared by the web view and onActivityResult, so outcomes from both paths land in one
     * listener.
     */
    private AuthorizationListener authorizationListener = new SmsLoginAuthListener(this);

    protected void initWebView() {
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnFinishCallback(new SmsLoginFinishCallback(this));
        webView.setAuthorizationListener(authorizationListener);
        webView.setSocialLoginHandler(new SmsLoginSocialHandler(this));
        // Passes 1 to loadLogin, where LoginActivity calls the form with no argument.
        webView.loadLogin(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onAuthorizedResult(requestCode, resultCode, data);
        // Result code 1001 calls onSuccess. Result code 1002 calls onFailed with result_code,
        // which defaults to -100 when absent, and result_msg.
        if (requestCode == 1001) {
            if (resultCode == 1001) {
                authorizationListener.onSuccess();
            }
            if (resultCode == 1002) {
                authorizationListener.onFailed(data.getIntExtra("result_code", -100),
                        data.getStringExtra("result_msg"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        initWebView();
    }
}
