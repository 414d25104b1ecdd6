package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.ConfirmDialog;

class VoiceLoginDialogDismissListener implements View.OnClickListener {

    final VoiceLoginActivity activity;
    final ConfirmDialog dialog;

    VoiceLoginDialogDismissListener(VoiceLoginActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // This only dismisses the dialog, and the activity stays open.
        dialog.dismiss();
    }

}
