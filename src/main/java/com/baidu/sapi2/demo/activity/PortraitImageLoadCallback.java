/*
 * Shows a previewed portrait bitmap in ImageRecommendActivity's image view, reaching the activity
 * through the click listener that started the load and that listener's callback.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.Bitmap;

import com.baidu.image.loader.core.callback.BitmapCallback;

class PortraitImageLoadCallback implements BitmapCallback {
    final PortraitItemClickListener itemListener;

    PortraitImageLoadCallback(PortraitItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onComplete(Bitmap result) {
        itemListener.callback.activity.imageView.setImageBitmap(result);
    }
}
