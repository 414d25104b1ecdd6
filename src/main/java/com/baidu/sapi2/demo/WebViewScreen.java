package com.baidu.sapi2.demo;

import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.util.WebViewHelper;

/**
 * A sign-in page shown in a web view under the title bar: back walks the page's history first.
 * A screen sets its title, callbacks and page in setupViews after calling this one.
 */
public class WebViewScreen extends BaseActivity {
    protected SapiWebView webView;

    public final void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview_with_title_bar);
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(0, 4);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        goBackOrFinish();
    }
}
