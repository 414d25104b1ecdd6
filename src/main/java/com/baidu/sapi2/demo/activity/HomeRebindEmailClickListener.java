/*
 * Click listener that opens BindWidgetActivity to rebind an email address. It puts
 * BindWidgetAction.REBIND_EMAIL under EXTRA_BIND_WIDGET_ACTION and the account manager's "bduss"
 * session value under EXTRA_BDUSS. Both are set on each click before the activity is started.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

/**
 * 首页(仅内部使用)
 */
class HomeRebindEmailClickListener implements View.OnClickListener {

    final HomeActivity homeActivity;

    HomeRebindEmailClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(homeActivity, BindWidgetActivity.class);
        intent.putExtra("EXTRA_BIND_WIDGET_ACTION", BindWidgetAction.REBIND_EMAIL);
        intent.putExtra("EXTRA_BDUSS", SapiAccountManager.getInstance().getSession("bduss"));
        homeActivity.startActivity(intent);
    }
}
