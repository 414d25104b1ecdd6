/*
 * Shows the login page with a username supplied by the caller, on a SapiWebView created in code
 * instead of taken from a layout. onCreate must read EXTRA_USERNAME before calling initWebView,
 * because loadLoginWithUserName reads the field.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.util.WebViewHelper;

/**
 * 已指定用户名登录
 */
public class LoginWithUsernameActivity extends Activity {

    private String username;
    private SapiWebView webView;

    protected void initWebView() {
        WebViewHelper.setup(this, webView);

        webView.setOnFinishCallback(new LoginWithUsernameFinishCallback(this));
        webView.setAuthorizationListener(new LoginWithUsernameAuthListener(this));
        webView.loadLoginWithUserName(username);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new SapiWebView(this);
        setContentView(webView);

        // A missing extra leaves username null, and that null goes to loadLoginWithUserName
        // unchanged.
        username = getIntent().getStringExtra("EXTRA_USERNAME");

        initWebView();
    }
}
