/*
 * Prepares a SapiWebView with three extra views: a thin horizontal progress bar, a no-network view
 * whose button gets a NetworkSettingsListener, and a timeout view whose retry button hides that
 * view and reloads the page. setup runs these three steps in that order. Each step inflates or
 * builds its own view with the given context and hands it to the web view through the matching
 * setter.
 */
package com.baidu.sapi2.demo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;

public class WebViewHelper {

    public static void setup(Context context, SapiWebView webView) {

        setupProgressBar(context, webView);

        setupNoNetworkView(context, webView);

        setupTimeoutView(context, webView);

    }

    public static void setupNoNetworkView(Context context, SapiWebView webView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View noNetworkView = inflater.inflate(R.layout.layout_sapi_network_unavailable, null);

        View.OnClickListener toNetworkSettings = new NetworkSettingsListener(context);
        View networkSettingsBtn = noNetworkView.findViewById(R.id.btn_network_settings);
        networkSettingsBtn.setOnClickListener(toNetworkSettings);

        webView.setNoNetworkView(noNetworkView);
    }

    public static void setupTimeoutView(Context context, SapiWebView webView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View timeoutView = inflater.inflate(R.layout.layout_sapi_loading_timeout, null);
        View tiemoutRetryBtn = timeoutView.findViewById(R.id.btn_retry);
        View.OnClickListener retryListener = new TimeoutRetryListener(webView, timeoutView);
        tiemoutRetryBtn.setOnClickListener(retryListener);
        webView.setTimeoutView(timeoutView);
    }

    public static void setupProgressBar(Context context, SapiWebView webView) {

        // Any Throwable raised while building the bar is logged and swallowed, so setup still goes
        // on to the no-network and timeout views.
        try {
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // The bar is full width, 2 dp high (converted to pixels by SapiUtils.dip2px), and
            // placed at x 0, y 0 of the web view.
            bar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(context, 2), 0, 0));
            webView.setProgressBar(bar);
        } catch (Throwable t) {
            L.e(t);
        }
    }

}
