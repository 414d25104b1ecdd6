/*
 * Turns a wearable data Asset into a stream or a decoded Bitmap. Subclasses supply only
 * fetchAssetResult, and both public methods go through it, with loadBitmap building on
 * getInputStreamForAsset.
 */
package com.baidu.wear.common.mobileclient;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.RemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataApi;
import org.norreria.wear.ows.common.PendingResult;

public abstract class AssetLoader {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public final InputStream getInputStreamForAsset(Asset asset) throws RemoteException {
        // Blocks the calling thread for up to 30 seconds waiting for the file descriptor.
        final DataApi.FdForAssetResult result = fetchAssetResult(asset).await(30L, TimeUnit.SECONDS);
        // A non-success status becomes a RemoteException that carries the status text.
        if (!result.getStatus().isSuccess()) {
            throw new RemoteException("getInputStreamForAssets failed: " + result.getStatus());
        }
        return result.getInputStream();
    }

    public final Bitmap loadBitmap(Asset asset) throws RemoteException {
        InputStream in = getInputStreamForAsset(asset);
        // A null stream returns null without trying to decode.
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Close errors are swallowed so they cannot replace the decoded bitmap or an exception
            // from decoding.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Package-private, so only subclasses in this package can supply the fetch.
     */
    abstract PendingResult<DataApi.FdForAssetResult> fetchAssetResult(Asset asset);

}
