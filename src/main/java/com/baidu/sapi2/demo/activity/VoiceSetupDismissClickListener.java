/*
 * Dialog button handler that closes only the given custom alert dialog. It leaves the voice setup
 * screen as it is and takes no further action.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupDismissClickListener implements
        View.OnClickListener {

    final VoiceSetupActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupDismissClickListener(VoiceSetupActivity activity,
                                   CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
