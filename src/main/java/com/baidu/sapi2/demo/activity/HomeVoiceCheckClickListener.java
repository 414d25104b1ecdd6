/*
 * Click handler on the home screen that starts the voice check activity with no extras and without
 * waiting for a result.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class HomeVoiceCheckClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeVoiceCheckClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, VoiceCheckActivity.class);
        activity.startActivity(intent);
    }

}
