/*
 * Shows the profile-completion web page for the account in the intent. Back, finish and
 * authorization callbacks are set before it loads.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.WebViewScreen;
import com.baidu.sapi2.demo.standard.R;

/**
 * 补全资料: completes the profile of the account in EXTRA_BDUSS.
 */
public class FillUProfileActivity extends WebViewScreen {

    final void handleBack() {
        goBackOrFinish();
    }

    @Override
    protected void setupViews() {
        // The base setup finds the web view used below, so it comes first.
        super.setupViews();
        setTitleText(R.string.sapi_filluprofile);
        webView.setOnBackCallback(new FillUProfileBackCallback(this));
        webView.setOnFinishCallback(new FillUProfileFinishCallback(this));
        webView.setAuthorizationListener(new FillUProfileAuthorizationListener(this));
        webView.loadFillUProfile(getIntent().getStringExtra("EXTRA_BDUSS"));
    }
}
