/*
 * Shows the quick-registration web page full screen in a plain Activity, without the title bar.
 * Finish and authorization callbacks are attached before the page loads.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.util.WebViewHelper;

/**
 * 快速注册页: returns 1001 when registered and signed in, 1002 with the failure.
 */
public class FastRegActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        SapiWebView webView = (SapiWebView) findViewById(R.id.sapi_webview);
        // The shared web view setup runs before the callbacks are set and the page is loaded.
        WebViewHelper.setup(this, webView);
        webView.setOnFinishCallback(new FastRegFinishCallback(this));
        webView.setAuthorizationListener(new FastRegAuthorizationListener(this));
        webView.loadFastReg();
    }
}
