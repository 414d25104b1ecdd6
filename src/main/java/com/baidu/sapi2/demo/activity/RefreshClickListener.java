/*
 * A button listener for HomeActivity that keeps no state of its own and hands the whole action to
 * the activity.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final HomeActivity activity;

    RefreshClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click only calls fillUserProfile.
        activity.fillUserProfile();
    }
}
