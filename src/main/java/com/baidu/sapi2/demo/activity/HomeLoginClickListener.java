/*
 * Click handler on the home screen that opens the login activity with a plain intent and no
 * extras.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class HomeLoginClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeLoginClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

}
