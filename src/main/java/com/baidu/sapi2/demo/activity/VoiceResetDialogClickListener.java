/*
 * Profile page click handler that builds a new VoiceModifyMenuDialog on each click and connects
 * its choices to VoiceResetChoiceListener before showing it.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.VoiceModifyMenuDialog;

class VoiceResetDialogClickListener implements View.OnClickListener {

    final UserProfileActivity activity;

    VoiceResetDialogClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VoiceModifyMenuDialog voiceResetDialog = new VoiceModifyMenuDialog(activity);
        voiceResetDialog.setMenuItemClickListener(new VoiceResetChoiceListener(this));
        voiceResetDialog.show();
    }

}
