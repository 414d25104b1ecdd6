package com.baidu.scancode.ui;

import android.widget.CompoundButton;

/**
 * Opening the service needs the protocol accepted: the next button follows the check box.
 */
class ProtocolCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final OpenScanCodeActivity activity;

    ProtocolCheckedListener(OpenScanCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.nextButton.setEnabled(isChecked);
    }
}
