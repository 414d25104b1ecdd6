package com.baidu.image.loader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.image.loader.core.callback.BitmapCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * STAND-IN for the image loader SDK (not served): loads a bitmap from a Uri (content, file or
 * http) on a worker thread, keeps a copy of downloaded images in a cache file, and answers on the
 * main thread.
 */
public class ImageLoader2 {
    private static ImageLoader2 instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int maxSize;

    public static synchronized void init() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
    }

    public static synchronized void reset() {
        instance = new ImageLoader2();
    }

    public static synchronized ImageLoader2 getInstance() {
        init();
        return instance;
    }

    public void setCacheSize(int bytes) {
    }

    public void setCacheCount(int count) {
    }

    /** Larger images are decoded at a smaller scale until they take at most this many bytes. */
    public void setMaxSize(int bytes) {
        maxSize = bytes;
    }

    /** Where a downloaded image is kept: the app's cache folder (java.io.tmpdir on Android). */
    public String getCachePath(Uri uri) {
        return new File(System.getProperty("java.io.tmpdir"), "img_" + Integer.toHexString(uri.toString().hashCode())).getPath();
    }

    public void loadImage(Context context, Uri uri, BitmapCallback callback) {
        loadBitmap(context, uri, callback);
    }

    public void loadBitmap(final Context context, final Uri uri, final BitmapCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(bitmap);
                    }
                });
            }
        }.start();
    }

    private Bitmap decode(Context context, Uri uri) {
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                File cached = new File(getCachePath(uri));
                if (!cached.exists()) {
                    InputStream in = new URL(uri.toString()).openStream();
                    OutputStream out = new FileOutputStream(cached);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                }
                uri = Uri.fromFile(cached);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (maxSize > 0 && (long) options.outWidth * options.outHeight * 4 / (sample * sample) > maxSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
