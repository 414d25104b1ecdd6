/*
 * Turns a cropped bitmap into JPEG bytes on a background thread. Then, back on the main thread, it
 * uploads them as the logged-in account's portrait, with PortraitUploadCallback reporting the
 * outcome. Only the first bitmap passed to execute is used.
 */
package com.baidu.sapi2.demo.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import java.io.ByteArrayOutputStream;

class PortraitUploadTask extends AsyncTask<Bitmap, Void, byte[]> {
    final ImageCropActivity activity;

    PortraitUploadTask(ImageCropActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        uploadPortrait(bytes);
    }

    protected void uploadPortrait(byte[] bytes) {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        SapiAccountManager.getInstance().getAccountService().setPortrait(new PortraitUploadCallback(this), account.bduss, bytes, null);
    }

    @Override
    protected byte[] doInBackground(Bitmap... bitmaps) {
        return compressBitmap(bitmaps);
    }

    protected byte[] compressBitmap(Bitmap... bitmaps) {
        Bitmap originalBitmap = bitmaps[0];
        // The bitmap is scaled to 160 by 160 pixels with filtering before any compression.
        Bitmap src = Bitmap.createScaledBitmap(originalBitmap, 160, 160, true);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int quality = 100;
        src.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        // Halve the JPEG quality until the data fits the size limit
        while (byteArrayOutputStream.toByteArray().length > 104857 && quality > 0) {
            // With integer division, quality runs 100, 50, 25, 12, 6, 3, 1, 0; once it reaches 0
            // the loop ends even if the data is still above 104857 bytes.
            quality /= 2;
            byteArrayOutputStream.reset();
            src.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        }
        // createScaledBitmap may return the original bitmap when it is already 160 by 160, so only
        // a separate copy is recycled and the caller's bitmap stays usable.
        if (src != originalBitmap) {
            src.recycle();
        }
        return byteArrayOutputStream.toByteArray();
    }
}
