/*
 * Dialog button on VoiceCheckActivity: it closes the dialog, opens VoiceLoginActivity with the
 * checked account's uid under EXTRA_UID, and finishes the check page.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceLoginNavListener implements View.OnClickListener {

    final VoiceCheckActivity activity;

    final CustomAlertDialog dialog;

    VoiceLoginNavListener(VoiceCheckActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 引导用户使用声音登录
        dialog.dismiss();
        Intent intent = new Intent(activity, VoiceLoginActivity.class);
        // 传入目标账号uid
        intent.putExtra("EXTRA_UID", activity.uid);
        // Because the check page finishes after the launch, pressing back from voice login skips
        // it.
        activity.startActivity(intent);
        activity.finish();
    }

}
