/*
 * Guide-dialog button on the new voice check page for an account without voice setup. If the
 * signed-in user owns the checked uid, they go to auth verification or straight to voice code
 * setup. Anyone else is sent to username login, with the typed account filled in.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.result.VoiceCheckResult;

class VoiceCheckNewResultClickListener implements View.OnClickListener {

    final VoiceCheckNewActivity activity;

    final CustomAlertDialog dialog;

    final VoiceCheckResult result;

    VoiceCheckNewResultClickListener(VoiceCheckNewActivity activity, CustomAlertDialog dialog, VoiceCheckResult result) {
        this.activity = activity;
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // Both loggedIn and a matching session uid are needed, so a user signed in as a different
        // account is also sent to login.
        if (activity.loggedIn && SapiAccountManager.getInstance().getSession("uid").equals(result.uid)) {
            // 需要验证时，先进入验证流程
            if (result.needVerify) {
                Intent intent = new Intent(activity, AuthWidgetActivity.class);
                intent.putExtra("EXTRA_BDUSS", SapiAccountManager.getInstance().getSession("bduss"));
                intent.putExtra("EXTRA_AUTH_TOKEN", result.authToken);
                // Request code 1002 tags the verification result when it returns to the activity.
                activity.startActivityForResult(intent, 1002);
            } // 无需验证，可直接跳转到声音验证码设置页
            else {
                Intent intent = new Intent(activity, VoiceCodeSetActivity.class);
                // The sid goes under the uppercase key, which is the one
                // the code-set page reads, as in its other launches.
                intent.putExtra("EXTRA_AUTH_SID", result.authSid);
                activity.startActivity(intent);
                activity.finish();
            }
            // 未登录或当前登录账号不是目标账号，则引导用户使用用户名登录
        } else {
            Intent intent = new Intent(activity, LoginWithUsernameActivity.class);
            intent.putExtra("EXTRA_USERNAME", activity.voiceCheckDto.account);
            // Request code 1001 tags the login result when it returns to the activity.
            activity.startActivityForResult(intent, 1001);
        }
    }

}
