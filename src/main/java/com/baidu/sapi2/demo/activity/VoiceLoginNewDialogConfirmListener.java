/*
 * Confirm button for the newer voice login screen: closes the dialog, reports RESULT_OK and
 * finishes that activity.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceLoginNewDialogConfirmListener implements View.OnClickListener {

    final VoiceLoginNewActivity activity;
    final CustomAlertDialog dialog;

    VoiceLoginNewDialogConfirmListener(VoiceLoginNewActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the activity finishes, so its window does not outlive the
        // activity.
        dialog.dismiss();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
