/*
 * Click handler on the home screen that starts VoiceCheckNewActivity with no extras and without
 * waiting for a result.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class HomeVoiceCheckNewClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeVoiceCheckNewClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, VoiceCheckNewActivity.class);
        activity.startActivity(intent);
    }

}
