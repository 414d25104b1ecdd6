package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;

/**
 * STAND-IN for the Weibo SDK (not served), under the short names its callers use: Weibo is never
 * installed here, so sign-in reports an error and nothing is shared. This is an image to share; a(Bitmap) keeps it as JPEG bytes.
 */
public class ImageObject {
    public byte[] imageData;

    public void a(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
