/*
 * Login page for single sign-on via Sina: onCreate sets the layout, then initWebView wires back,
 * finish, authorization and social-login handlers and loads the Sina SSO login page. The web view
 * is kept in a field so that onActivityResult can forward results from activities the flow
 * launches.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;

public class SinaSSOLoginActivity extends Activity {
    /**
     * Package-private, and assigned in initWebView. onActivityResult depends on it being set.
     */
    SapiWebView webView;

    protected void initWebView() {
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);

        webView.setOnBackCallback(new SinaSSOBackCallback(this));
        webView.setOnFinishCallback(new SinaSSOFinishCallback(this));
        webView.setAuthorizationListener(new SinaSSOAuthListener(this));
        webView.setSocialLoginHandler(new SinaSSOSocialHandler(this));
        webView.loadSinaSSOLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the web view without filtering by request or result code.
        webView.onAuthorizedResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        initWebView();
    }
}
