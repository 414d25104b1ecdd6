/*
 * Closes ImageCropActivity on a click after setting RESULT_CANCELED, so the caller sees the crop
 * as cancelled.
 */
package com.baidu.sapi2.demo.activity;

import android.app.Activity;
import android.view.View;

class CropCancelListener implements View.OnClickListener {
    final ImageCropActivity activity;

    CropCancelListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
