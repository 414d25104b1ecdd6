/*
 * Shows the password-recovery web page, with back, finish and password-change callbacks attached
 * before the page loads.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.WebViewScreen;
import com.baidu.sapi2.demo.standard.R;

/**
 * 找回密码页
 */
public class ForgetPwdActivity extends WebViewScreen {

    final void goBack() {
        goBackOrFinish();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setTitleText(R.string.sapi_forget_password_title);
        webView.setOnBackCallback(new ForgetPwdBackCallback(this));
        webView.setOnFinishCallback(new ForgetPwdFinishCallback(this));
        webView.setChangePwdCallback(new ForgetPwdChangePwdCallback(this));
        webView.loadForgetPwd();
    }
}
