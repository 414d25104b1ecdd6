/*
 * Click listener that starts ModifyPwdActivity and passes the account manager's current "bduss"
 * session value as EXTRA_BDUSS. The value is read on each click, so it reflects the session at
 * that time.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.SapiAccountManager;

/**
 * 首页(仅内部使用)
 */
class HomeModifyPwdClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeModifyPwdClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(homeActivity, ModifyPwdActivity.class);
        intent.putExtra("EXTRA_BDUSS", SapiAccountManager.getInstance().getSession("bduss"));
        homeActivity.startActivity(intent);
    }
}
