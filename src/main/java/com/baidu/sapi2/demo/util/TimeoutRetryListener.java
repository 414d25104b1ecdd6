/*
 * Click handler for the timeout view's retry button; it posts a RetryRunnable to the web view, so
 * the hide-and-reload runs later from the web view's message queue.
 */
package com.baidu.sapi2.demo.util;

import android.view.View;

import com.baidu.sapi2.SapiWebView;

final class TimeoutRetryListener implements android.view.View.OnClickListener {

    final SapiWebView webView;
    final View timeoutView;

    TimeoutRetryListener(SapiWebView webView, View timeoutView) {
        this.webView = webView;
        this.timeoutView = timeoutView;
    }

    @Override
    public void onClick(View v) {
        webView.post(new RetryRunnable(this));
    }

}
