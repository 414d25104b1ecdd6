/*
 * Click listener for the home screen that starts AccountMgrActivity from the stored HomeActivity.
 * It adds no extras, so no session value travels with this intent and the clicked view is ignored.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.demo.activity.accountmgr.AccountMgrActivity;

/**
 * 首页(仅内部使用)
 */
class HomeAccountMgrClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeAccountMgrClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(View v) {
       Intent intent = new Intent(homeActivity, AccountMgrActivity.class);
       homeActivity.startActivity(intent);
    }
}
