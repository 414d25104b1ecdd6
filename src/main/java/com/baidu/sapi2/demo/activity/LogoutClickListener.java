package com.baidu.sapi2.demo.activity;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    final HomeActivity activity;

    LogoutClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click only calls relogin. Nothing else happens here.
        activity.relogin();
    }
}
