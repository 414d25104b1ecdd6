package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.demo.view.VoiceResetDialog;

class VoiceResetDialogClickListener implements View.OnClickListener {

    final UserProfileActivity activity;

    VoiceResetDialogClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every click, each with its own choice listener bound to this
        // page.
        VoiceResetDialog voiceResetDialog = new VoiceResetDialog(activity);
        voiceResetDialog.setChoiceListener(new VoiceResetChoiceListener(this));
        voiceResetDialog.show();
    }

}
