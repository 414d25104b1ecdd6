/*
 * Keeps one Volley request queue and one image loader for the whole process, built on the first
 * getInstance call from the application context. The loader reads and stores decoded bitmaps
 * through the nested LRU cache. That cache sizes its entries in kilobytes, so its limit of an
 * eighth of the heap is kept.
 */
package com.baidu.wear.common.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the app's images, with an image loader over a memory cache of
 * an eighth of the heap.
 */
public class ImageCacheProvider {
    private static ImageCacheProvider instance;

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;
    private final com.android.volley.toolbox.ImageLoader imageLoader;

    private ImageCacheProvider(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes and dividing by 8 gives the
        // share; for example a 256 MB heap gives 262144 / 8 = 32768 KB.
        imageCache = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, imageCache);
    }

    /**
     * Synchronized so two threads cannot each build an instance; the context only matters on the
     * first call, and later calls return the same instance whatever context they pass.
     */
    public static synchronized ImageCacheProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheProvider(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public com.android.volley.toolbox.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /** Images by key, sized in kilobytes. */
    public static class ImageCache extends LruCache<String, BitmapDrawable>
            implements com.android.volley.toolbox.ImageLoader.ImageCache {

        public ImageCache(int maxKilobytes) {
            super(maxKilobytes);
        }

        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            Bitmap bitmap = value.getBitmap();
            // Kilobytes from the bitmap's byte count, never less than 1; for example a 100x100
            // ARGB_8888 bitmap is 40000 bytes, which counts as 39, and a drawable with no bitmap
            // still counts as 1.
            return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
        }

        @Override
        public Bitmap getBitmap(String url) {
            BitmapDrawable drawable = get(url);
            return drawable == null ? null : drawable.getBitmap();
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Stored under the same url key that getBitmap looks up, so the loader finds it on its
            // next request for that url.
            put(url, new BitmapDrawable(bitmap));
        }
    }
}
