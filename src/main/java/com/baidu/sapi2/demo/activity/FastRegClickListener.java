/*
 * Opens FastRegActivity from HomeActivity on a click with a plain startActivity, so no result
 * comes back to HomeActivity.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class FastRegClickListener implements View.OnClickListener {
    final HomeActivity activity;

    FastRegClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FastRegActivity.class);
        activity.startActivity(intent);
    }
}
