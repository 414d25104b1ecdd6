/*
 * Opens the scanner screen CaptureActivity from LoginActivity whenever any message reaches this
 * handler; msg.what and the message contents are ignored.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zxing.activity.CaptureActivity;

class LoginCaptureHandler extends Handler {

    final LoginActivity activity;

    LoginCaptureHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The scan result comes back to LoginActivity.onActivityResult under request code 1002.
        activity.startActivityForResult(intent, 1002);
    }
}
