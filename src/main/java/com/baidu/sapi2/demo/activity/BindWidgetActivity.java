package com.baidu.sapi2.demo.activity;

import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

/**
 * 绑定/换绑/解绑手机或邮箱: the page for the action in EXTRA_BIND_WIDGET_ACTION, for the account in
 * EXTRA_BDUSS.
 */
public class BindWidgetActivity extends BaseActivity {
    private SapiWebView webView;

    final void goBackOrFinish() {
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
        BindWidgetAction action = (BindWidgetAction) getIntent().getSerializableExtra("EXTRA_BIND_WIDGET_ACTION");
        String[] titles = {"绑定手机", "绑定邮箱", "换绑手机", "换绑邮箱", "解绑手机", "解绑邮箱"};
        setTitleText(action == null ? "" : titles[action.ordinal()]);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnBackCallback(new BindWidgetBackCallback(this));
        webView.setOnFinishCallback(new BindWidgetFinishCallback(this));
        webView.loadBindWidget(action, getIntent().getStringExtra("EXTRA_BDUSS"));
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        goBackOrFinish();
    }
}
