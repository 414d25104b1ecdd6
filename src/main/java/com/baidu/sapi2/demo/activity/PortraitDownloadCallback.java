/*
 * Shows the downloaded portrait in ImageRecommendActivity's image view, or a download-failed toast
 * when the bitmap is null.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.baidu.image.loader.core.callback.BitmapCallback;
import com.baidu.sapi2.demo.standard.R;

class PortraitDownloadCallback implements BitmapCallback {
    final ImageRecommendActivity activity;

    PortraitDownloadCallback(ImageRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bitmap result) {
        if (result == null) {
            Toast.makeText(activity, R.string.sapi_user_profile_download_failed, Toast.LENGTH_SHORT).show();
        } else {
            activity.imageView.setImageBitmap(null);
            activity.imageView.setImageBitmap(result);
            activity.imageView.invalidate();
        }
        // Runs after either branch, so the progress dialog is closed whether or not a bitmap
        // arrived.
        activity.dismissProgress();
    }
}
