package com.baidu.sapi2.demo.activity;

import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.util.WebViewHelper;

/**
 * 身份验证页: verifies the signed-in account (EXTRA_BDUSS) for the action in EXTRA_AUTH_TOKEN and
 * returns EXTRA_AUTH_SID.
 */
public class AuthWidgetActivity extends BaseActivity {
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
        setTitleText(R.string.sapi_auth_widget_title_text);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnBackCallback(new AuthWidgetBackCallback(this));
        webView.setOnFinishCallback(new AuthWidgetFinishCallback(this));
        webView.setAuthWidgetCallback(new AuthWidgetSuccessCallback(this));
        webView.loadAuthWidget(getIntent().getStringExtra("EXTRA_BDUSS"),
                getIntent().getStringExtra("EXTRA_AUTH_TOKEN"));
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        handleBack();
    }
}
