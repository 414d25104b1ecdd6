package com.baidu.paysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to setLoggedIn may say otherwise. This is its page screen ("jump_url"): the page can't be
 * reached here, so it says so.
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("钱包页面暂不可用");
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }
}
