/*
 * Operation-record screen: a title-bar page whose SapiWebView loads the operation record for the
 * token passed in EXTRA_BDUSS. onCreate rejects an empty token and otherwise calls setupViews,
 * which sets the title, attaches the back and finish callbacks, and loads the page. The left title
 * button goes back through web history and closes the activity only from the first page.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;

/**
 * @description 操作记录
 */
public class OperationRecordActivity extends BaseActivity {
    private SapiWebView webView;
    private String bduss;

    /**
     * Goes back one web page when possible. Otherwise it finishes the activity.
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
        setTitleText(R.string.sapi_operation_record_title);

        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnBackCallback(new OperationRecordBackCallback(this));
        webView.setOnFinishCallback(new OperationRecordFinishCallback(this));
        // bduss is non-empty here, because onCreate returns before setupViews when it is empty.
        webView.loadOperationRecord(bduss);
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

        bduss = getIntent().getStringExtra("EXTRA_BDUSS");

        // A missing or empty token shows a toast and finishes, and the return skips setupViews, so
        // webView is never assigned.
        if (TextUtils.isEmpty(bduss)) {
            Toast.makeText(this, R.string.sapi_common_invalid_params, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setupViews();
    }
}
