/*
 * Dialog button handler that dismisses the given dialog and nothing more. The voice setup activity
 * stays where it was and no further step starts.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupNewDismissClickListener implements
        View.OnClickListener {

    final VoiceSetupNewActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupNewDismissClickListener(VoiceSetupNewActivity activity,
                                      CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
