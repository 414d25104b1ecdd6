/*
 * Routes a voice login click by device id. A device with a uid recorded in the activity's
 * sessionUids goes to voice check, and any other device goes to the voice guide.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class HomeVoiceLoginClickListener implements View.OnClickListener {

    final HomeActivity activity;

    HomeVoiceLoginClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String cuid = com.baidu.android.common.util.DeviceId.get(activity);
        // A known device runs the check as user type 1 for its uid. Otherwise the guide gets
        // action type 1 and the cuid, and it replies under request code 1002.
        if (activity.sessionUids.containsKey(cuid)) {
            Intent intent = new Intent(activity, VoiceCheckActivity.class);
            intent.putExtra("EXTRA_USER_TYPE", 1);
            intent.putExtra("EXTRA_UID", (String) activity.sessionUids.get(cuid));
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, VoiceGuideActivity.class);
            intent.putExtra("EXTRA_ACTION_TYPE", 1);
            intent.putExtra("EXTRA_CUID", cuid);
            activity.startActivityForResult(intent, 1002);
        }

    }

}
