package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.ConfirmDialog;

class VoiceSetupRetryListener implements View.OnClickListener {

    final VoiceSetupActivity activity;
    final ConfirmDialog dialog;

    VoiceSetupRetryListener(VoiceSetupActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The dialog is dismissed first, then the whole setup flow restarts.
        activity.startSetup();
    }

}
