/*
 * Closes the dialog on the newer voice login screen and leaves the activity running.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceLoginNewDialogDismissListener implements View.OnClickListener {

    final VoiceLoginNewActivity activity;
    final CustomAlertDialog dialog;

    VoiceLoginNewDialogDismissListener(VoiceLoginNewActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
