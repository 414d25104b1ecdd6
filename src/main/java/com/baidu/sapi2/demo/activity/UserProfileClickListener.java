/*
 * Any click on a view this listener is attached to opens ImagePickerActivity; the picked image
 * comes back to UserProfileActivity.onActivityResult under request code 1001.
 */
package com.baidu.sapi2.demo.activity;

import android.content.Intent;
import android.view.View;

class UserProfileClickListener implements View.OnClickListener {
    final UserProfileActivity activity;

    UserProfileClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        activity.startActivityForResult(intent, 1001);
    }
}
