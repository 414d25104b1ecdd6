/*
 * Builds and stores shareable screenshot images. A screenshot is laid into a frame bitmap, the
 * result can be written as JPEG to app-private storage under a name stamped with the current
 * milliseconds, and an image file can be shrunk by downsampling until its PNG bytes fit in 32 KB.
 * The helpers are static and keep no state between calls.
 */
package com.baidu.wear.app.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.wear.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {
    /**
     * srcBitmap is the frame and fixes the output size; bgBit is the picture scaled into an inset
     * rectangle beneath it, whose bottom edge rises by the picture's width minus height. Example:
     * a 600 x 600 frame and a 320 x 290 picture give sideSize 30 and, with isShowTurnoff, a target
     * from (178, 178) to (422, 292); without it the target runs from (105, 105) to (495, 465).
     */
    public static Bitmap composeWithBackground(Bitmap srcBitmap, Bitmap bgBit, boolean isShowTurnoff) {
        Bitmap drawBat;
        int mSrcWidth = srcBitmap.getWidth();
        int mSrcHeight = srcBitmap.getHeight();
        Logger.logDebug("ShareScreenShotUtil", "src width: " + srcBitmap.getWidth() + " src height: " + srcBitmap.getHeight());
        drawBat = Bitmap.createBitmap(mSrcWidth, mSrcHeight, Bitmap.Config.ARGB_8888);
        if (drawBat == null) {
            return null;
        }
        Canvas canvas = new Canvas(drawBat);
        Rect mSrcRect = new Rect();
        Rect mDescRect = new Rect();
        Logger.logDebug("ShareScreenShotUtil", "bg width: " + bgBit.getWidth() + " bg height: " + bgBit.getHeight());
        mSrcRect.set(0, 0, bgBit.getWidth(), bgBit.getHeight());
        int sideSize = bgBit.getWidth() - bgBit.getHeight();
        if (isShowTurnoff) {
            mDescRect.set(178, 178, mSrcWidth - 178, (mSrcHeight - 178 - 100) - sideSize);
        } else {
            mDescRect.set(105, 105, mSrcWidth - 105, (mSrcHeight - 105) - sideSize);
        }
        // The canvas is filled with opaque black, then the picture is drawn, then the frame on
        // top, so the frame's opaque parts cover the picture's edges.
        canvas.drawColor(-16777216);
        canvas.drawBitmap(bgBit, mSrcRect, mDescRect, null);
        canvas.drawBitmap(srcBitmap, 0.0f, 0.0f, null);
        canvas.save(31);
        canvas.restore();
        return drawBat;
    }

    /**
     * Any older file with the same name is deleted, and the bitmap is written at JPEG quality 90;
     * the absolute path is returned even when the file could not be opened, because
     * FileNotFoundException is only logged.
     */
    public static String saveBitmapToFile(Context context, Bitmap stichedBp, String saveName) {
        FileOutputStream fos = null;
        try {
            File file = context.getFileStreamPath(saveName);
            if (file.exists()) {
                file.delete();
            }
            fos = context.openFileOutput(saveName, 1);
            stichedBp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Logger.logWarningWithThrowable("ShareScreenShotUtil", "exception error", e);
                }
            }
        } catch (FileNotFoundException e2) {
            Logger.logWarningWithThrowable("ShareScreenShotUtil", "exception error", e2);
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e3) {
                    Logger.logWarningWithThrowable("ShareScreenShotUtil", "exception error", e3);
                }
            }
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e4) {
                    Logger.logWarningWithThrowable("ShareScreenShotUtil", "exception error", e4);
                }
            }
            // Other errors still close the stream before they are rethrown.
            throw th;
        }
        return context.getFileStreamPath(saveName).getAbsolutePath();
    }

    /**
     * A null base yields only the millisecond count; otherwise the count is appended with no
     * separator.
     */
    public static String generateFileName(String imageBaseName) {
        if (imageBaseName == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return imageBaseName + System.currentTimeMillis();
    }

    public static byte[] compressToByteArray(String path) {
        byte[] mBgImageByte;
        File newFile = new File(path);
        Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
        // The starting factor is the file size in 32 KB units, raised by one before each decode.
        // Example: a 100,000-byte file gives 3.05, so the first pass uses inSampleSize 5, the next
        // 6, and so on.
        double d1 = ((double) newFile.length()) / 32768.0d;
        // Raise the sample size until the encoded image is at most 32 KB
        do {
            d1 += 1.0d;
            Logger.logDebug("ShareScreenShotUtil", "d1 size: " + d1);
            BitmapFactory.Options mOpts = new BitmapFactory.Options();
            mOpts.inSampleSize = (int) Math.ceil(d1);
            Bitmap mBgBitmap = BitmapFactory.decodeFile(path, mOpts);
            Bitmap mOriginBitmap = mBgBitmap;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If decoding fails, the stream stays empty, the result is a zero-length array, and
            // the loop ends.
            if (mOriginBitmap != null) {
                mOriginBitmap.compress(mCompressFormat, 100, baos);
            }
            if (!(mOriginBitmap == null || mOriginBitmap.isRecycled())) {
                mOriginBitmap.recycle();
            }
            mBgImageByte = baos.toByteArray();
            Logger.logDebug("ShareScreenShotUtil", "getByte size: " + (mBgImageByte.length / 1024));
        } while (mBgImageByte != null && mBgImageByte.length > 32768);
        return mBgImageByte;
    }
}
