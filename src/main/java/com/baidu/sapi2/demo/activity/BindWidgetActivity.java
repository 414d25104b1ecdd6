/*
 * Shows the page that binds, rebinds or unbinds a phone or email, titled from the action requested
 * in the intent.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.WebViewScreen;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

/**
 * 绑定/换绑/解绑手机或邮箱: the page for the action in EXTRA_BIND_WIDGET_ACTION, for the account in
 * EXTRA_BDUSS.
 */
public class BindWidgetActivity extends WebViewScreen {

    @Override
    protected void setupViews() {
        super.setupViews();
        BindWidgetAction action = (BindWidgetAction) getIntent().getSerializableExtra("EXTRA_BIND_WIDGET_ACTION");
        // Titles are picked by the action's ordinal, so they must follow the order of
        // BindWidgetAction's constants. A missing action gives an empty title.
        String[] titles = {"绑定手机", "绑定邮箱", "换绑手机", "换绑邮箱", "解绑手机", "解绑邮箱"};
        setTitleText(action == null ? "" : titles[action.ordinal()]);
        webView.setOnBackCallback(new BindWidgetBackCallback(this));
        webView.setOnFinishCallback(new BindWidgetFinishCallback(this));
        webView.loadBindWidget(action, getIntent().getStringExtra("EXTRA_BDUSS"));
    }
}
