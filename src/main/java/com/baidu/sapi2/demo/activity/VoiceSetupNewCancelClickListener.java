/*
 * Cancel button handler for the voice setup dialog. It dismisses the dialog before finishing the
 * activity, so no dialog stays attached to a finished activity.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupNewCancelClickListener implements
        View.OnClickListener {

    final VoiceSetupNewActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupNewCancelClickListener(VoiceSetupNewActivity activity,
                                     CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }

}
