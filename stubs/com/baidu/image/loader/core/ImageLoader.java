package com.baidu.image.loader.core;

import android.content.Context;
import android.net.Uri;

import com.baidu.image.loader.core.callback.BitmapCallback;

/**
 * STAND-IN for the image loader SDK (not served): loads an image by its address through
 * ImageLoader2.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, BitmapCallback callback) {
        ImageLoader2.getInstance().loadBitmap(context, Uri.parse(url), callback);
    }
}
