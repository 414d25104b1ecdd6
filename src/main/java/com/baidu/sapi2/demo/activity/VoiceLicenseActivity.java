/*
 * Shows the voice-password agreement page in the inherited web view under the license title, with
 * back and finish callbacks that each receive this activity.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.demo.WebViewScreen;
import com.baidu.sapi2.demo.standard.R;

public class VoiceLicenseActivity extends WebViewScreen {
    
    @Override
    protected void setupViews() {
        super.setupViews();
        setTitleText(R.string.sapi_voice_pwd_license_title_text);
        webView.setOnBackCallback(new VoiceLicenseBackCallback(this));
        webView.setOnFinishCallback(new VoiceLicenseFinishCallback(this));
        webView.loadUrl("http://voice-terms.example/static/appsapi/html/agreement_voice.html");
    }
}
