package com.baidu.sapi2.demo.activity;

import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.util.WebViewHelper;

/**
 * 补全资料: completes the profile of the account in EXTRA_BDUSS.
 */
public class FillUProfileActivity extends BaseActivity {
    private SapiWebView webView;

    final void handleBack() {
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
        setTitleText(R.string.sapi_filluprofile);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnBackCallback(new FillUProfileBackCallback(this));
        webView.setOnFinishCallback(new FillUProfileFinishCallback(this));
        webView.setAuthorizationListener(new FillUProfileAuthorizationListener(this));
        webView.loadFillUProfile(getIntent().getStringExtra("EXTRA_BDUSS"));
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        handleBack();
    }
}
