/*
 * Hands a click straight to ImageCropActivity's saveCroppedImage, which decides what happens with
 * the cropped image.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

class CropConfirmListener implements View.OnClickListener {
    final ImageCropActivity activity;

    CropConfirmListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveCroppedImage();
    }
}
