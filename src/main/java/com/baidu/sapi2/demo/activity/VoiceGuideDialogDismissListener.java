package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.ConfirmDialog;

class VoiceGuideDialogDismissListener implements View.OnClickListener {

    final VoiceGuideActivity activity;
    final ConfirmDialog dialog;

    VoiceGuideDialogDismissListener(VoiceGuideActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // This only closes the dialog and leaves the activity open.
        dialog.dismiss();
    }

}
