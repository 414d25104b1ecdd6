/*
 * Restart button of the setup failure dialog: it closes the dialog and calls registerVoice again,
 * the same call made after the last accepted upload.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupRestartListener implements View.OnClickListener {

    final VoiceSetupActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupRestartListener(VoiceSetupActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.registerVoice();
    }

}
