/*
 * Confirm button handler that dismisses the dialog and then calls resetSetup on the activity, so
 * the reset runs only after the dialog is closed.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupNewConfirmClickListener implements
        View.OnClickListener {

    final VoiceSetupNewActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupNewConfirmClickListener(VoiceSetupNewActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.resetSetup();
    }

}
