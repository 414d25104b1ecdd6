/*
 * Click handler on the home screen that opens the Sina SSO login activity, passing no extras and
 * expecting no result.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class HomeSinaSsoClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeSinaSsoClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SinaSSOLoginActivity.class);
        activity.startActivity(intent);
    }

}
