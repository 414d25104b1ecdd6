package com.baidu.sapi2.demo.activity;

import android.view.View;

class HomeStatusClickListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeStatusClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates the click entirely to the activity's deviceLogin.
     */
    @Override
    public void onClick(View v) {
        activity.deviceLogin();
    }
}
