package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.ConfirmDialog;

class VoiceSetupNewCloseClickListener implements
        View.OnClickListener {

    final VoiceSetupNewActivity activity;
    final ConfirmDialog dialog;

    VoiceSetupNewCloseClickListener(VoiceSetupNewActivity activity,
                                    ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Dismisses the dialog before finishing, so no dialog is still showing when the activity is
     * destroyed.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }

}
