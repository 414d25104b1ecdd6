/*
 * Ties the enabled state of a view to a compound button. After each change the view is enabled
 * exactly when the button is checked, so clearing the check disables it again.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;
import android.widget.CompoundButton;

class VoiceGuideSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final VoiceGuideActivity activity;
    final View view;

    VoiceGuideSwitchListener(VoiceGuideActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
    }

}
