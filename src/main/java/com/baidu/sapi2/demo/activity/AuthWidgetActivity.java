/*
 * Shows the account-verification web page under the title bar. Back, finish and success callbacks
 * are tied to this screen before the page loads with the account and token from the intent.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.WebViewScreen;
import com.baidu.sapi2.demo.standard.R;

/**
 * 身份验证页: verifies the signed-in account (EXTRA_BDUSS) for the action in EXTRA_AUTH_TOKEN and
 * returns EXTRA_AUTH_SID.
 */
public class AuthWidgetActivity extends WebViewScreen {

    final void handleBack() {
        goBackOrFinish();
    }

    @Override
    protected void setupViews() {
        // The web view is found only in the base setup, so that runs first.
        super.setupViews();
        setTitleText(R.string.sapi_auth_widget_title_text);
        webView.setOnBackCallback(new AuthWidgetBackCallback(this));
        webView.setOnFinishCallback(new AuthWidgetFinishCallback(this));
        webView.setAuthWidgetCallback(new AuthWidgetSuccessCallback(this));
        webView.loadAuthWidget(getIntent().getStringExtra("EXTRA_BDUSS"),
                getIntent().getStringExtra("EXTRA_AUTH_TOKEN"));
    }
}
