/*
 * Click listener that starts UserProfileActivity from the stored home activity. Unlike the binding
 * listeners it adds no extras, so no session value is passed along.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

/**
 * 首页(仅内部使用)
 */
class HomeProfileClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeProfileClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(homeActivity, UserProfileActivity.class);
        homeActivity.startActivity(intent);
    }
}
