/*
 * Click handler on the home screen that opens the WeChat entry activity with the extra_load_weixin
 * flag set to true and expects no result.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.sapi2.demo.standard.wxapi.WXEntryActivity;

class HomeWeixinClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeWeixinClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WXEntryActivity.class);
        intent.putExtra("extra_load_weixin", true);
        activity.startActivity(intent);
    }

}
