/*
 * Third-party login screen: onCreate reads a SocialType from the "social_type" extra, and
 * initWebView loads the social login page for that type with back, finish and authorization
 * handlers. The back callback also receives the web view itself, because this activity does not
 * keep it in a field.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.util.WebViewHelper;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.utils.enums.SocialType;

public class SocialLoginActivity extends Activity {
    private SocialType socialType;

    protected void initWebView() {
        SapiWebView webView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebViewHelper.setup(this, webView);

        // The web view is passed in here because it exists only as a local in this method.
        webView.setOnBackCallback(new SocialLoginBackCallback(this, webView));
        webView.setOnFinishCallback(new SocialLoginFinishCallback(this));
        webView.setAuthorizationListener(new SocialLoginAuthListener(this));
        webView.loadSocialLogin(socialType, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);

        // Must be read before initWebView, because loadSocialLogin uses this field.
        socialType = (SocialType) getIntent().getSerializableExtra("social_type");
        if (socialType == null) {
            finish();
        }

        initWebView();
    }
}
