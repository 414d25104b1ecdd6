/*
 * Any message posted to this handler, whatever its what value, triggers
 * LoginActivity.loginByDevice on the thread whose looper the handler uses.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Handler;
import android.os.Message;

class LoginRefreshHandler extends Handler {


    final LoginActivity activity;

    LoginRefreshHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.loginByDevice();
    }
}
