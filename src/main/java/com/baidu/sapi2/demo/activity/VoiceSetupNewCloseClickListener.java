/*
 * Close button handler that acts like cancel. It dismisses the dialog before finishing the voice
 * setup activity, so no dialog stays attached to a finished screen.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceSetupNewCloseClickListener implements
        View.OnClickListener {

    final VoiceSetupNewActivity activity;
    final CustomAlertDialog dialog;

    VoiceSetupNewCloseClickListener(VoiceSetupNewActivity activity,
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
