/*
 * Loads a social login inside SinaSSOLoginActivity's own web view rather than opening a new
 * screen.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Handler;
import android.os.Message;

import com.baidu.sapi2.utils.enums.SocialType;

class SinaSSOSocialHandler extends Handler {

    final SinaSSOLoginActivity activity;

    SinaSSOSocialHandler(SinaSSOLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.what holds the SocialType number, and the activity's webView field must already be
        // set when a message arrives.
        activity.webView.loadSocialLogin(SocialType.getSocialType(msg.what), true);
    }

}
