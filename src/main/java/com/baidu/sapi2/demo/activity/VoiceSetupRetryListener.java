/*
 * Retry button of a setup dialog: it closes the dialog and calls activity.startSetup so the setup
 * flow begins again.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupRetryListener implements View.OnClickListener {

    final VoiceSetupActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupRetryListener(VoiceSetupActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startSetup();
    }

}
