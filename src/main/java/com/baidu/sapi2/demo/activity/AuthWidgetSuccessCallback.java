/*
 * Reports a successful auth-widget result to whoever started AuthWidgetActivity: the string the
 * widget passes in is returned as a RESULT_OK extra, and then the activity closes.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.content.Intent;

import com.baidu.sapi2.SapiWebView;

class AuthWidgetSuccessCallback implements SapiWebView.AuthWidgetCallback {


    final AuthWidgetActivity activity;

    AuthWidgetSuccessCallback(AuthWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String tpl) {
        Intent intent = new Intent();
        // The caller must read this value under the EXTRA_AUTH_SID key.
        intent.putExtra("EXTRA_AUTH_SID", tpl);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
