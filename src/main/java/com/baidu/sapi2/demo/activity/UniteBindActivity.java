/*
 * Account-binding screen with a title bar: onCreate reads EXTRA_BIND_TOKEN and EXTRA_RETURN_URL
 * and calls setupViews. setupViews sets the title, checks the token, and then wires the back,
 * finish and bind callbacks before loading the bind page. Unlike the password screens, the token
 * check happens inside setupViews rather than in onCreate.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;

public class UniteBindActivity extends BaseActivity {
    private SapiWebView webView;

    private String verifyToken;
    private String returnUrl;

    /**
     * Steps back in web history while possible, and only then finishes.
     */
    final void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 初始化标题区域
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(0, 4);
        setTitleText(R.string.sapi_unite_bind);

        // An empty or missing token shows a toast, finishes, and returns before webView is
        // assigned or any page loads.
        if (TextUtils.isEmpty(verifyToken)) {
            Toast.makeText(this, "参数错误，无法绑定", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnBackCallback(new UniteBindBackCallback(this));
        webView.setOnFinishCallback(new UniteBindFinishCallback(this));
        webView.setUniteBindCallback(new UniteBindCallback(this));
        // returnUrl is not checked, so a missing extra passes null through.
        webView.loadUniteBind(verifyToken, returnUrl);
    }

    /**
     * 返回按钮点击事件
     * 如果sapiWebView有上一个页面则跳转上一个页面
     * 否则finish当前activity
     */
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        goBackOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview_with_title_bar);

        // Both extras must be read before setupViews, which uses them.
        verifyToken = getIntent().getStringExtra("EXTRA_BIND_TOKEN");
        returnUrl = getIntent().getStringExtra("EXTRA_RETURN_URL");

        setupViews();
    }
}
