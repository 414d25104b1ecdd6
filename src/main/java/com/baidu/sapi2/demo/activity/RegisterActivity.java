/*
 * Registration screen: onCreate sets the layout, then initWebView finds the SapiWebView, attaches
 * finish and authorization handlers, and loads the registration page. initWebView depends on
 * setContentView having run first, because findViewById searches that layout.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;

/**
 * 注册
 */
public class RegisterActivity extends Activity {

    protected void initWebView() {
        // Kept in a local, since no other method of this activity uses the web view.
        SapiWebView webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnFinishCallback(new RegisterFinishCallback(this));
        webView.setAuthorizationListener(new RegisterAuthListener(this));
        webView.loadRegist();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        initWebView();
    }
}
