/*
 * Retry step posted by TimeoutRetryListener: hides the timeout view, then reloads the web view.
 */
package com.baidu.sapi2.demo.util;

import android.view.View;

class RetryRunnable implements Runnable {

    final TimeoutRetryListener owner;

    RetryRunnable(TimeoutRetryListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.timeoutView.setVisibility(View.INVISIBLE);
        owner.webView.reload();
    }

}
