/*
 * Handles a voice check result for VoiceCheckActivity. Success records the target uid. It then
 * starts noise detection when signUp is set; otherwise it shows the guide dialog on the first
 * attempt and, on later attempts, opens the voice lock guide with the auth sid. onStart and
 * onFinish show and hide the loading view, an account-type conflict opens the confirm dialog, and
 * other errors show toasts.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.sapi2.callback.VoiceCheckCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceCheckResult;

class VoiceCheckResultCallback extends VoiceCheckCallback {

    final VoiceCheckActivity activity;

    VoiceCheckResultCallback(VoiceCheckActivity activity) {
        this.activity = activity;
    }

    public void handleSuccess(VoiceCheckResult result) {
        // 记录目标账号的uid
        activity.uid = result.uid;
        if (result.signUp) {
            // Unlike VoiceCheckNewResultCallback, this path reads no reset flags and does not
            // store the voice code.
            activity.startNoiseDetection();
        }
        // 首次检测时弹出引导对话框，否则直接进入声音锁引导页
        else {
            if (activity.firstAttempt) {
                activity.showGuideDialog(result);
            } else {
                Intent intent = new Intent(activity, VoiceGuideActivity.class);
                intent.putExtra("EXTRA_AUTH_SID", result.authSid);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    /**
     * The incomplete-user, expired-login and failure handlers all show the same "msg(code)" toast,
     * e.g. "msg(4)".
     */
    public void showIncompleteUser(VoiceCheckResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    public void showBdussExpired(VoiceCheckResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    public void showFailure(VoiceCheckResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        activity.showLoading();
    }

    @Override
    public void onAccountTypeConflict(VoiceCheckResult result) {
        // Instead of reporting an error, the page asks the user which account type was meant.
        activity.showConfirmAccountDialog();
    }

    @Override
    public void onIncompleteUser(SapiResult sapiResult) {
        showIncompleteUser((VoiceCheckResult) sapiResult);
    }

    @Override
    public void onBdussExpired(SapiResult sapiResult) {
        showBdussExpired((VoiceCheckResult) sapiResult);
    }

    @Override
    public void onFailure(SapiResult sapiResult) {
        showFailure((VoiceCheckResult) sapiResult);
    }

    @Override
    public void onFinish() {
        // Hides the loading view opened in onStart.
        activity.dismissLoading();
    }

    @Override
    public void onSuccess(SapiResult sapiResult) {
        handleSuccess((VoiceCheckResult) sapiResult);
    }
}
