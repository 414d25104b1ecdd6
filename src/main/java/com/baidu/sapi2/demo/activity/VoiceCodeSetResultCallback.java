/*
 * Handles the reply to a voice code set request. Each outcome shows the result message with its
 * code as a long toast. On success, a page that is not marked independent goes on to voice setup
 * with the auth sid and digit count, and the code page finishes either way.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.sapi2.callback.VoiceCodeSetCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceCodeSetResult;

class VoiceCodeSetResultCallback extends VoiceCodeSetCallback {

    final VoiceCodeSetClickListener parent;

    VoiceCodeSetResultCallback(VoiceCodeSetClickListener parent) {
        this.parent = parent;
    }

    public void showMessage(VoiceCodeSetResult result) {
        // The message and code are joined with no separator, e.g. "ok" and 0 give "ok0".
        Toast.makeText(parent.activity, result.getResultMsg() + result.getResultCode(), Toast.LENGTH_LONG).show();
    }

    public void handleSuccess(VoiceCodeSetResult result) {
        Toast.makeText(parent.activity, result.getResultMsg() + result.getResultCode(), Toast.LENGTH_LONG).show();
        // 单独设置（重置）声音验证码时，设置完成后直接返回
        if (!parent.activity.independent) {
            // 完成设置后，进入声音设置页面
            Intent intent = new Intent(parent.activity, VoiceSetupNewActivity.class);
            // The sid is read from this page's own intent, under the key the check page put it.
            intent.putExtra("extra_auth_sid", parent.activity.getIntent().getStringExtra("EXTRA_AUTH_SID"));
            // Passes the same digit count that was just sent to the server.
            intent.putExtra("extra_voice_num", parent.activity.digitCount);
            parent.activity.startActivity(intent);
        }
        // The code page closes whether or not the voice setup page was opened.
        parent.activity.finish();
    }

    public void showFailure(VoiceCodeSetResult result) {
        Toast.makeText(parent.activity, result.getResultMsg() + result.getResultCode(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onBdussExpired(SapiResult sapiResult) {
        showMessage((VoiceCodeSetResult) sapiResult);
    }

    @Override
    public void onFailure(SapiResult sapiResult) {
        showFailure((VoiceCodeSetResult) sapiResult);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(SapiResult sapiResult) {
        handleSuccess((VoiceCodeSetResult) sapiResult);
    }
}
