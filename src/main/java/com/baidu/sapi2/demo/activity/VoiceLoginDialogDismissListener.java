/*
 * Closes the voice login dialog and nothing more, so the login screen stays open for another
 * attempt.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceLoginDialogDismissListener implements View.OnClickListener {

    final VoiceLoginActivity activity;
    final CustomAlertDialog dialog;

    VoiceLoginDialogDismissListener(VoiceLoginActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
