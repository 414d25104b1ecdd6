package com.baidu.scancode.ui;

import android.view.View;

/**
 * The title bar's back zone acts as the back key.
 */
class ActionBarBackListener implements View.OnClickListener {
    final OpenScanCodeActivity activity;

    ActionBarBackListener(OpenScanCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getActivity().onBackPressed();
    }
}
