/*
 * Dialog button that sends the user from the new voice check page to VoiceLoginNewActivity for
 * voice login, passing the target uid, and then closes the check page.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceCheckNewLoginListener implements View.OnClickListener {

    final VoiceCheckNewActivity activity;

    final CustomAlertDialog dialog;

    VoiceCheckNewLoginListener(VoiceCheckNewActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 引导用户使用声音登录
        dialog.dismiss();
        Intent intent = new Intent();
        // A negative voiceCode leaves the code extra out, so the login page gets only the uid; a
        // value of zero or more is also passed as extra_voice_code.
        if (activity.voiceCode < 0) {
            intent.setClass(activity, VoiceLoginNewActivity.class);
            intent.putExtra("extra_uid", activity.uid);
        } else {
            intent.setClass(activity, VoiceLoginNewActivity.class);
            intent.putExtra("extra_voice_code", activity.voiceCode);
            intent.putExtra("extra_uid", activity.uid);
        }
        activity.startActivity(intent);
        activity.finish();
    }

}
