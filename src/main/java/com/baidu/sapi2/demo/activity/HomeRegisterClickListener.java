/*
 * Click listener that starts RegisterActivity from the stored home activity. It passes no extras,
 * so, unlike the other listeners that open account screens, it sends no session value.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

/**
 * 首页(仅内部使用)
 */
class HomeRegisterClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeRegisterClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(homeActivity, RegisterActivity.class);
        homeActivity.startActivity(intent);
    }
}
