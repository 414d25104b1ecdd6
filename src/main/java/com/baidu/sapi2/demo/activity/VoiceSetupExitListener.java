/*
 * Exit button of the voice setup dialog: it closes the dialog and finishes the setup activity
 * without setting a result.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupExitListener implements View.OnClickListener {

    final VoiceSetupActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupExitListener(VoiceSetupActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }

}
