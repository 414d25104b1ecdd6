/*
 * Click handler on the home screen that opens the SMS login activity, passing no extras and
 * expecting no result.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class HomeSmsLoginClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeSmsLoginClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SmsLoginActivity.class);
        activity.startActivity(intent);
    }

}
