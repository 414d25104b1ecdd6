/*
 * Puts the loaded bitmap into ImageCropActivity's crop view with a fixed 1:1 aspect ratio, or
 * closes the activity when loading produced no bitmap.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.baidu.image.loader.core.callback.BitmapCallback;

import java.io.IOException;

class CropBitmapCallback implements BitmapCallback {
    final ImageCropActivity activity;

    CropBitmapCallback(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bitmap bitmap) {
        if (bitmap == null) {
            activity.finish();
        } else {
            ExifInterface orientationDetector = null;
            // The EXIF reader is built from the path of the intent's data URI; if reading fails,
            // the error is printed and null is passed on instead.
            try {
                String path = activity.getIntent().getData().getPath();
                orientationDetector = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.cropImageView.setImageBitmap(bitmap, orientationDetector);
            activity.cropImageView.setFixedAspectRatio(true);
            activity.cropImageView.setAspectRatio(1, 1);
        }
    }
}
