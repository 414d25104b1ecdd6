package com.baidu.image.loader.core.callback;

import android.graphics.Bitmap;

/**
 * STAND-IN for the image loader SDK (not served): hears the loaded bitmap, or null when it could
 * not be loaded.
 */
public interface BitmapCallback {
    void onComplete(Bitmap bitmap);
}
