/*
 * Click listener that starts OperationRecordActivity with the account manager's "bduss" session
 * value under EXTRA_BDUSS. The value is fetched at click time rather than at construction, so a
 * later session change is picked up.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.SapiAccountManager;

/**
 * 首页(仅内部使用)
 */
class HomeOperationRecordClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeOperationRecordClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(homeActivity, OperationRecordActivity.class);
        intent.putExtra("EXTRA_BDUSS", SapiAccountManager.getInstance().getSession("bduss"));
        homeActivity.startActivity(intent);
    }
}
