/*
 * Relays the outcome of the newer voice login to its activity. onStart opens the login dialog and
 * onFinish closes it. Success resets the pendingDigit counter, reports RESULT_OK and finishes. A
 * password verify failure counts attempts in pendingDigit, and any other failure shows a toast
 * with the message and code.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.sapi2.callback.VoiceLoginCallback;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceLoginResult;

class VoiceLoginNewResultCallback extends VoiceLoginCallback {

    final VoiceLoginNewActivity activity;

    VoiceLoginNewResultCallback(VoiceLoginNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.showLoginDialog();
    }

    @Override
    public void onSuccess(SapiResult result) {
        // The cast assumes the library passes a VoiceLoginResult; any other SapiResult type throws
        // ClassCastException.
        loginSuccess((VoiceLoginResult) result);
    }

    @Override
    public void onPwdVerifyFailure(VoiceLoginResult result) {
        // Counting from 0, the first two failures bring the counter to 1 and 2 and show a toast.
        // The third brings it to 3 and opens the retry dialog, which then appears on every later
        // failure until a success resets the counter.
        activity.pendingDigit++;
        if (activity.pendingDigit < 3) {
            Toast.makeText(activity, R.string.sapi_voice_pwd_login_verify_failed, Toast.LENGTH_SHORT).show();
        } else {
            activity.showRetryDialog();
        }
    }

    @Override
    public void onFailure(SapiResult result) {
        showFailure((VoiceLoginResult) result);
    }

    @Override
    public void onFinish() {
        activity.dismissDialog();
    }

    public void loginSuccess(VoiceLoginResult result) {
        // 重置进度
        activity.pendingDigit = 0;
        Toast.makeText(activity, R.string.sapi_voice_pwd_login_login_success, Toast.LENGTH_SHORT).show();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void showFailure(VoiceLoginResult result) {
        // A result with message "text" and code 5 is shown as "text(5)".
        String msg = String.format("%s(%d)", result.getResultMsg(), result.getResultCode());
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

}
