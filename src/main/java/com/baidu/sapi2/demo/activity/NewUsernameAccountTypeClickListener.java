/*
 * Button handler for the account-type dialog on VoiceCheckNewActivity: it closes the dialog, marks
 * the pending check's account as a username and runs the voice check again.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;
import com.baidu.sapi2.dto.VoiceCheckDTO;

class NewUsernameAccountTypeClickListener implements View.OnClickListener {

    final VoiceCheckNewActivity activity;

    final CustomAlertDialog dialog;

    NewUsernameAccountTypeClickListener(VoiceCheckNewActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 用户选择按「用户名」处理，则以「用户名」的账号类型重新传入目标账号，再次检测
        dialog.dismiss();
        // The activity's own DTO is changed in place, so any later check on this page keeps the
        // username type too.
        activity.voiceCheckDto.accountType = VoiceCheckDTO.AccountType.USERNAME;
        activity.startVoiceCheck(activity.voiceCheckDto);
    }

}
