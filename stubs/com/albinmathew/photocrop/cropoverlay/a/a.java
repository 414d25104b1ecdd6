package com.albinmathew.photocrop.cropoverlay.a;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * STAND-IN for the photo crop library (not served), under the names its callers use: a(bitmap, view) gives
 * where the bitmap stands when fitted whole into the view and centred.
 */
public class a {
    public static Rect a(Bitmap bitmap, View view) {
        float scale = Math.min((float) view.getWidth() / bitmap.getWidth(), (float) view.getHeight() / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (view.getWidth() - width) / 2;
        int top = (view.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
