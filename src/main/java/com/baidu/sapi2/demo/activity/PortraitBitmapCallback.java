/*
 * Receives the downloaded portrait for UserProfileActivity and either shows it or shows a failure
 * toast, then closes the progress dialog.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.baidu.sapi2.demo.standard.R;

class PortraitBitmapCallback implements com.baidu.image.loader.core.callback.BitmapCallback {

    final UserProfileActivity activity;

    PortraitBitmapCallback(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bitmap bitmap) {
        // A null bitmap is treated as a failed download.
        if (bitmap == null) {
            Toast.makeText(activity, R.string.sapi_user_profile_download_failed, Toast.LENGTH_SHORT).show();
        } else {
            activity.portraitView.setImageBitmap(bitmap);
        }
        // Runs after both branches, so the dialog is closed whether or not the image arrived.
        activity.dismissProgressDialog();
    }

}
