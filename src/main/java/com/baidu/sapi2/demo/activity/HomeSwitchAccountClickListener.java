package com.baidu.sapi2.demo.activity;

import android.view.View;

/**
 * 首页(仅内部使用)
 */
class HomeSwitchAccountClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeSwitchAccountClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }


    /**
     * Calls the home activity's logout; no new screen is started here.
     */
    @Override
    public void onClick(View v) {
        homeActivity.logout();
    }
}
