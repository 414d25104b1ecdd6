/*
 * Handles the reset menu opened from the profile page. Each reset choice opens
 * VoiceCheckNewActivity with a boolean extra that selects either a voice lock reset or a voice
 * code reset, and then closes the profile page. Cancel does nothing.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;

import com.baidu.sapi2.demo.view.VoiceModifyMenuDialog;

class VoiceResetChoiceListener implements VoiceModifyMenuDialog.MenuItemClickListener {

    final VoiceResetDialogClickListener parent;

    VoiceResetChoiceListener(VoiceResetDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResetVoice() {
        // 重新设置声音锁
        Intent intent = new Intent(parent.activity, VoiceCheckNewActivity.class);
        // Each launch sets only one reset extra, so the check page never gets both flags from this
        // menu.
        intent.putExtra("extra_reset_voice", true);
        parent.activity.startActivity(intent);
        parent.activity.finish();
    }

    @Override
    public void onResetCode() {
        // 重新设置声音验证码
        Intent intent = new Intent(parent.activity, VoiceCheckNewActivity.class);
        intent.putExtra("extra_reset_voice_code", true);
        parent.activity.startActivity(intent);
        parent.activity.finish();
    }

    @Override
    public void onCancel() {
        // do nothing
    }

}
