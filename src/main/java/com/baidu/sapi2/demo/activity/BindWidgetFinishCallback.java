/*
 * Closes the bind widget page once its SapiWebView reports that it has finished, by finishing the
 * held activity.
 */
package com.baidu.sapi2.demo.activity;

import com.baidu.sapi2.SapiWebView;

class BindWidgetFinishCallback implements SapiWebView.OnFinishCallback {

    final BindWidgetActivity activity;

    BindWidgetFinishCallback(BindWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

}
