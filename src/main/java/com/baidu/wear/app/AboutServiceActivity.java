/*
 * Shows the service terms page in a WebView, with a progress dialog that stays up until the first
 * page finishes loading. Links open inside the same WebView, and the back key steps through its
 * history before it leaves the activity. dismissProgressDialog is called both when a page finishes
 * and in onDestroy, so it is written to be safe to call more than once.
 */
package com.baidu.wear.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class AboutServiceActivity extends FragmentActivity {
    private WebView webView;
    private ProgressDialog progressDialog;

    // 导航栏返回动作
    public void onNaviBarAction(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_service_layout);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.str_settings_about_app_service_title));
        webView = (WebView) findViewById(R.id.about_service_webview);
        webView.setWebViewClient(webViewClient);
        progressDialog = new ProgressDialog(AboutServiceActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.str_settings_about_service_progress_title));
        // Shown before loadUrl starts, and closed by onPageFinished in webViewClient.
        progressDialog.show();
        webView.loadUrl("http://watch-terms.example/agreements");
        initWebSettings();
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this WebView rather than handing it to another app, so back
            // navigation can retrace it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }
    };

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulling the field makes later calls, from later pages or from onDestroy, do nothing.
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first goes back through the WebView's page history, and only closes the screen when
        // no earlier page is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the page never finished loading before the activity is torn down.
        dismissProgressDialog();
        super.onDestroy();
    }
}
