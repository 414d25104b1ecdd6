/*
 * Dialog button handler that dismisses the dialog and then calls requestVoiceReg. This is the same
 * registration step that runs after the last segment uploads successfully.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupNewDismissNextListener implements
        View.OnClickListener {

    final VoiceSetupNewActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupNewDismissNextListener(VoiceSetupNewActivity activity,
                                     CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.requestVoiceReg();
    }

}
