/*
 * Click listener whose only effect is to call oauthLogin on the stored HomeActivity; it builds no
 * intent and ignores the clicked view.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

/**
 * 首页(仅内部使用)
 */
class HomeLogoutClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeLogoutClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        homeActivity.oauthLogin();
    }
}
