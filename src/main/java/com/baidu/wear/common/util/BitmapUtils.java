/*
 * Bitmap helpers for downscaling to fit a box and for encoding as PNG bytes, plus two static LRU
 * caches.
 */
package com.baidu.wear.common.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class BitmapUtils {

    /**
     * With the default entry size of 1, this cache holds at most five bitmaps.
     */
    private static final LruCache<Integer, Bitmap> smallCache = new LruCache<Integer, Bitmap>(5);
    private static final LruCache<String, Bitmap> memoryCache = createMemoryCache();

    private static LruCache<String, Bitmap> createMemoryCache() {
        // Use 1/8th of the available memory for this memory cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Runtime.maxMemory() is converted to kilobytes before taking one eighth.
        final int cacheSize = maxMemory / 8;
        return new LruCache<String, Bitmap>(cacheSize);
    }

    public static Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        float widthRatio = ((float) maxWidth / srcWidth);
        float heightRatio = ((float) maxHeight / srcHeight);
        // The smaller ratio keeps the aspect ratio; for example, 400x200 into 100x100 gives ratios
        // 0.25 and 0.5, so 0.25 and a 100x50 result.
        float ratio = Math.min(widthRatio, heightRatio);
        // A ratio of 1 or more returns the source itself, so images are never enlarged.
        if (ratio < 1.0f) {
            // Math.max keeps each side at least 1 pixel, because a very thin image could otherwise
            // round to 0.
            int dstWidth = Math.max(1, Math.round(ratio * srcWidth));
            int dstHeight = Math.max(1, Math.round(ratio * srcHeight));
            return Bitmap.createScaledBitmap(source, dstWidth, dstHeight, true);
        }
        return source;
    }

    public static byte[] compressToPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the output is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

}
