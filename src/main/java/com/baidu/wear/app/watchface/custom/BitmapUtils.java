/*
 * Loads a picture from a URI at a size reduced toward the screen size, turns it upright by its
 * EXIF orientation tag, and writes bitmaps back out as JPEG. getBitmap decodes in two passes and
 * then passes the decoded bitmap to rotateBitmap, which asks getCameraPhotoOrientation for the
 * angle. saveBitmap is the separate output path. Every method logs I/O failures instead of
 * throwing them, so callers get null, 0 or false.
 */
package com.baidu.wear.app.watchface.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.baidu.wear.common.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    public static Bitmap getBitmap(Context context, Uri mUri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        InputStream is = null;

        try {
            is = context.getContentResolver().openInputStream(mUri);
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight. It consumes the stream, so the stream
            // is closed and reopened for the real decode.
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // Downsample images larger than the screen
            float size = 1;
            if (options.outHeight > screenHeight || options.outWidth > screenWidth) {
                // Each ratio truncates to an int. A 4000x3000 image on a 1080x1920 screen gives
                // ratios 3 and 1, so the sample size is 3. A 1200x1000 image gives 1 and 0, so it
                // is decoded at full size even though it is wider than the screen.
                int heightSize = (int) (options.outWidth * 1.0f / screenWidth);
                int widthSize = (int) (options.outHeight * 1.0f / screenHeight);
                size = Math.max(heightSize, widthSize);
            }
            // A fresh Options object turns inJustDecodeBounds off again, so this decode produces
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = (int) size;
            is = context.getContentResolver().openInputStream(mUri);
            Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
            is.close();
            // If anything before this throws, bitmap stays null and null is returned.
            bitmap = rotateBitmap(context, mUri, bmp);
        } catch (FileNotFoundException e) {
            Logger.logWarningWithThrowable("WatchFace", "getBitmap!", e);
        } catch (IOException e) {
            Logger.logWarningWithThrowable("WatchFace", "getBitmap!", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.logWarningWithThrowable("WatchFace", "getBitmap, IOException!", e);
                }
            }
        }

        return bitmap;
    }

    /**
     * With no rotation, returns the input untouched. Otherwise it returns a new rotated bitmap and
     * recycles the input, so after a rotation the caller must not use the bitmap it passed in.
     */
    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        int rotationOrientation = getCameraPhotoOrientation(context, uri);
        if (rotationOrientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationOrientation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
              true);
            // createBitmap can return the same instance, and that one must not be recycled.
            if (bitmap != rotatedBitmap) {
                bitmap.recycle();
            }
            return rotatedBitmap;
        }
        return bitmap;
    }

    /**
     * Only the three plain rotation values map to degrees. Normal, mirrored or missing
     * orientation, or a read failure, all give 0. The URI's path is opened as a file, which
     * matches the Uri.fromFile URIs its callers build.
     */
    public static final int getCameraPhotoOrientation(Context context, Uri uri) {
        int rotate = 0;
        context.getContentResolver().notifyChange(uri, null);
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            Logger.logWarningWithThrowable("WatchFace", "getCameraPhotoOrientation!", e);
        }
        return rotate;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns the result of compress. It returns
     * false if no stream opens or writing throws. The stream is closed in every case, and the
     * bitmap stays owned by the caller.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, Uri mTempUri) {
        boolean saved = false;
        OutputStream os = null;
        try {
            os = context.getContentResolver().openOutputStream(mTempUri);
            if (os != null) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            }
        } catch (FileNotFoundException e) {
            Logger.logWarningWithThrowable("WatchFace", "saveCroppedImage!", e);
        } catch (IOException e) {
            Logger.logWarningWithThrowable("WatchFace", "saveCroppedImage!", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.logWarningWithThrowable("WatchFace", "saveCroppedImage! close", e);
                }
            }
        }
        return saved;
    }
}
