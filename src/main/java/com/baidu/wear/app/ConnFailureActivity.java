/*
 * Shows a help page in a WebView under a title bar with a back arrow. The page's links are not
 * followed, because shouldOverrideUrlLoading claims every URL and loads nothing. The back arrow is
 * this activity's only click target and acts like the system back key.
 */
package com.baidu.wear.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wear.common.util.Logger;

/**
 * 蓝牙连接失败 UFO界面
 */
public class ConnFailureActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "ConnFailureActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conn_failure_activity);

        webView = (WebView) findViewById(R.id.conn_failure_webview);
        // With the app cache off, the page is not served from it.
        webView.getSettings().setAppCacheEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the clicked URL and nothing else
                // loads it, so the view stays on the first page.
                return true;
            }
        });
        webView.loadUrl("http://help.example/?m=Web&a=getnfaqa&appid=YOUR_APP_ID&faq_id=3998&clientid=YOUR_CLIENT_ID&uid=");

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.dialog_bluetooth_conn_fail_ufo_title);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back_arrow);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference so the destroyed activity no longer holds the view.
        webView = null;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered, so any click here means going back.
        Logger.logVerbose(TAG, "onback...");
        onBackPressed();
    }

}
