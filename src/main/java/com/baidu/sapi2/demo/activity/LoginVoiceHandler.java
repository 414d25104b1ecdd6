/*
 * Opens VoiceCheckActivity on a voice-login request; LoginActivity stays open underneath and
 * expects no result from it.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;

import com.baidu.sapi2.SapiWebView;

class LoginVoiceHandler implements SapiWebView.VoiceLoginHandler {

    final LoginActivity activity;

    LoginVoiceHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleVoiceLogin() {
        Intent intent = new Intent(activity, VoiceCheckActivity.class);
        activity.startActivity(intent);
    }
}
