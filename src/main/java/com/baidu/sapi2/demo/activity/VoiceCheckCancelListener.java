/*
 * Cancel button on a VoiceCheckActivity dialog: it closes the dialog and then finishes the page,
 * which ends the voice check.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceCheckCancelListener implements View.OnClickListener {

    final VoiceCheckActivity activity;

    final CustomAlertDialog dialog;

    VoiceCheckCancelListener(VoiceCheckActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }

}
