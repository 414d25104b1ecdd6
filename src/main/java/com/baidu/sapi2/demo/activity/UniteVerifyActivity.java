/*
 * Combined verification screen with a title bar: onCreate reads the verify token, return URL and
 * ad text from the intent extras and calls setupViews. setupViews sets the title, rejects an empty
 * token, then wires the back, finish and verify callbacks and loads the verify page with all three
 * values. The left title button goes back through web history before it closes the activity.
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
 * @description 联合验证页
 */
public class UniteVerifyActivity extends BaseActivity {
    private SapiWebView webView;

    private String verifyToken;
    private String returnUrl;
    private String adText;

    /**
     * Returns to the previous web page if there is one. Otherwise it finishes the activity.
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
        setTitleText(R.string.sapi_unite_verify);

        // An empty token shows a toast, finishes, and returns, so webView stays unassigned and
        // nothing loads.
        if(TextUtils.isEmpty(verifyToken)){
            Toast.makeText(this,"参数错误，无法绑定",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnBackCallback(new UniteVerifyBackCallback(this));
        webView.setOnFinishCallback(new UniteVerifyFinishCallback(this));
        webView.setUniteVerifyCallback(new UniteVerifyCallback(this));
        // Only verifyToken is checked. returnUrl and adText are passed on as read, null included.
        webView.loadUniteVerify(verifyToken, returnUrl, adText);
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

        // All three extras are read before setupViews, which uses them.
        verifyToken = getIntent().getStringExtra("EXTRA_VERIFY_TOKEN");
        returnUrl = getIntent().getStringExtra("EXTRA_RETURN_URL");
        adText = getIntent().getStringExtra("EXTRA_AD_TEXT");
        setupViews();
    }
}
