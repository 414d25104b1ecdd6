/*
 * Closes the given dialog when its button is clicked. onClick reads only the dialog, so the guide
 * activity stays open.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.CustomAlertDialog;

class VoiceGuideDialogDismissListener implements View.OnClickListener {

    final VoiceGuideActivity activity;
    final CustomAlertDialog dialog;

    VoiceGuideDialogDismissListener(VoiceGuideActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
