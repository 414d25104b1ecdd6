/*
 * Handles a voice check result for VoiceCheckNewActivity and routes the user to the next page. On
 * success it records the target uid. When signUp is set, flags on the activity choose between a
 * voice code reset, a voice lock reset and noise detection. Otherwise the first try shows a guide
 * dialog and later tries open voice code setup. The loading view is shown in onStart and hidden in
 * onFinish, an account-type conflict opens a confirm dialog, and other errors become toasts.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.VoiceCheckCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceCheckResult;

class VoiceCheckNewResultCallback extends VoiceCheckCallback {

    final VoiceCheckNewActivity activity;

    VoiceCheckNewResultCallback(VoiceCheckNewActivity activity) {
        this.activity = activity;
    }

    public void handleSuccess(VoiceCheckResult result) {
        // 记录目标账号的uid
        activity.uid = result.uid;
        if (result.signUp) {
            // The code is stored before any branch runs, so pages opened later from this activity,
            // such as the voice login dialog, can read it.
            activity.voiceCode = result.voiceCode;
            // 重新设置声音验证码
            if (activity.resetVoiceCode) {
                // Reached when resetVoiceCode is set. It is checked before resetVoice, so if both
                // flags are set only the code reset runs.
                Intent intent = new Intent(activity, VoiceCodeSetActivity.class);
                // Marks this launch as a stand-alone code reset; VoiceCodeSetResultCallback skips
                // the voice setup page when the code page's independent flag is set.
                intent.putExtra("extra_independent", true);
                intent.putExtra("EXTRA_AUTH_SID", result.authSid);
                activity.startActivity(intent);
                activity.finish();
            } // 重新设置声音锁
            else if (activity.resetVoice) {
                // Only the signed-in owner may reset the voice lock: loggedIn must be true and the
                // session uid must equal the checked uid.
                if (activity.loggedIn && SapiAccountManager.getInstance().getSession("uid").equals(result.uid)) {
                    // 需要验证时，先进入验证流程
                    if (result.needVerify) {
                        Intent intent = new Intent(activity, AuthWidgetActivity.class);
                        intent.putExtra("EXTRA_BDUSS", SapiAccountManager.getInstance().getSession("bduss"));
                        intent.putExtra("EXTRA_AUTH_TOKEN", result.authToken);
                        // Request code 1003 tags the verification result for this reset path,
                        // apart from 1001 for username login and 1002 for the guide dialog's
                        // verification.
                        activity.startActivityForResult(intent, 1003);
                    } // 无需验证，可直接跳转到声音设置页
                    else {
                        Intent intent = new Intent(activity, VoiceSetupNewActivity.class);
                        intent.putExtra("extra_auth_sid", result.authSid);
                        // VoiceCodeSetResultCallback uses the same key when it passes its chosen
                        // digit count to the setup page.
                        intent.putExtra("extra_voice_num", result.voiceCode);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    // 未登录或当前登录账号不是目标账号，则引导用户使用用户名登录
                } else {
                    Intent intent = new Intent(activity, LoginWithUsernameActivity.class);
                    // Fills the login page with the account the user typed for this check.
                    intent.putExtra("EXTRA_USERNAME", activity.voiceCheckDto.account);
                    activity.startActivityForResult(intent, 1001);
                }
            }
            else {
                // Neither reset flag is set, so the activity starts its noise detection step.
                activity.startNoiseDetection();
            }
        }
        // 首次检测时弹出引导对话框，否则直接进入声音验证码设置页
        else {
            if (activity.firstAttempt) {
                activity.showGuideDialog(result);
            } else {
                Intent intent = new Intent(activity, VoiceCodeSetActivity.class);
                // No extra_independent is sent here, so after saving, the code page goes on to
                // voice setup and passes this sid along.
                intent.putExtra("EXTRA_AUTH_SID", result.authSid);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    /**
     * The incomplete-user, expired-login and failure handlers all show the same "msg(code)" toast.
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
