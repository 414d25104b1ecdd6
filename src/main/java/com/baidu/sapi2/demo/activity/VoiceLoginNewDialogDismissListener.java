package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.ConfirmDialog;

class VoiceLoginNewDialogDismissListener implements View.OnClickListener {

    final VoiceLoginNewActivity activity;
    final ConfirmDialog dialog;

    VoiceLoginNewDialogDismissListener(VoiceLoginNewActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // This only dismisses the dialog, and the activity stays open.
        dialog.dismiss();
    }

}
