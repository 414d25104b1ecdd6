/*
 * Opens QuickUserRegActivity from HomeActivity when clicked, using startActivity, so no result is
 * delivered back to HomeActivity.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class QuickUserRegClickListener implements View.OnClickListener {
    final HomeActivity activity;

    QuickUserRegClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, QuickUserRegActivity.class);
        activity.startActivity(intent);
    }
}
