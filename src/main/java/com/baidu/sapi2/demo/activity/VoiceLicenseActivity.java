package com.baidu.sapi2.demo.activity;

import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.util.WebViewHelper;

/**
 * Shows the voice password license page in a web view that has its own back and finish callbacks.
 */
public class VoiceLicenseActivity extends BaseActivity {
    
    private SapiWebView webView;
    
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
        setTitleText(R.string.sapi_voice_pwd_license_title_text);
        this.webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);
        webView.setOnBackCallback(new VoiceLicenseBackCallback(this));
        webView.setOnFinishCallback(new VoiceLicenseFinishCallback(this));
        webView.loadUrl("http://voice-terms.example/static/appsapi/html/agreement_voice.html");
    }
    
    /**
     * Steps back through the web view's history first. The activity closes only when there is no
     * earlier page.
     */
    final void goBackOrFinish() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }
    
    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        goBackOrFinish();
    }
}
