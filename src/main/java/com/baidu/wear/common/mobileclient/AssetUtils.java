/*
 * Converts between Android images and wearable Assets. Bitmaps and drawables become PNG-encoded
 * Assets, resources from this or another package are decoded and wrapped the same way, and the
 * reverse helpers use an AssetLoader to turn an Asset back into a Bitmap or a DataMap. The load
 * helpers report failure by returning null after logging, while the read helpers reject null
 * arguments with IllegalArgumentException.
 */
package com.baidu.wear.common.mobileclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.baidu.wear.common.util.Logger;
import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataMap;

public class AssetUtils {

    /**
     * Converts the specified bitmap to an asset.
     *
     * @param bitmap bitmap
     * @return NonNull
     */
    public static Asset toAsset(Bitmap bitmap) {
        // The whole PNG is built in memory before the Asset is created, so memory use grows with
        // image size.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Converts the specified drawable to an asset.
     *
     * @param drawable drawable
     * @return Nullable
     */
    public static Asset drawableToAsset(Drawable drawable) {
        Asset asset = null;
        // A BitmapDrawable's own bitmap is encoded directly, with no extra copy.
        if (drawable instanceof BitmapDrawable) {
            asset = toAsset(((BitmapDrawable) drawable).getBitmap());
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, yield a null
            // asset.
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Setting bounds is needed because a drawable draws only inside its bounds;
                // without this it could draw nothing onto the new bitmap.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                asset = toAsset(bitmap);
            }
        }
        return asset;
    }


    /**
     * Only inTargetDensity is set, so decodeResource scales from the resource's density bucket to
     * 240; for example, a 100-pixel image from a 160-density folder decodes to 150 pixels.
     */
    private static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = 240;
        return opts;
    }

    /**
     * Returns null when decoding gives no bitmap, and packageName is read only for that warning.
     */
    public static Asset loadAssetFromResources(Context context, int resId,
                                               BitmapFactory.Options opts) {
        Asset result = null;
        final String packageName = context.getApplicationInfo().packageName;
        final Bitmap asset = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        if (asset == null) {
            Logger.logWarning("WearableClient",
                    "loadBitmapAssetFromResources: failed to decode bitmap resource for " +
                            "package " + packageName);
        } else {
            result = toAsset(asset);
        }
        return result;
    }

    public static Asset loadAssetFromPackage(Context context, String packageName, int resId,
                                             BitmapFactory.Options opts) {
        try {
            // Flags 0 give a context whose resources come from the named installed package, so
            // resId must be an id from that package.
            final Context pkgContext = context.createPackageContext(packageName, 0);
            return loadAssetFromResources(pkgContext, resId, opts);
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.logWarningWithThrowable("WearableClient",
                    "loadBitmapAssetFromResources: failed to create package context for " +
                            packageName, exception);
            // An unknown package is logged and returns null rather than throwing.
            return null;
        }
    }

    /**
     * Same as loadAssetFromPackage, but decodes with the 240-density options above.
     */
    public static Asset loadAssetFromPackageWithDefaults(Context context, String packageName, int resId){
        final BitmapFactory.Options opts = createDecodeOptions();
        return loadAssetFromPackage(context, packageName, resId, opts);
    }

    public static Bitmap bitmapFromAsset(AssetLoader assetManager, Asset asset) {
        // Both null checks run before any load, so bad arguments fail fast with
        // IllegalArgumentException.
        if (asset == null) {
            throw new IllegalArgumentException("asset must be non-null");
        }
        if (assetManager == null) {
            throw new IllegalArgumentException("assetManager must be non-null");
        }

        Bitmap loaded = null;
        try {
            // RemoteException is swallowed, so null here means a null stream, an undecodable image
            // or a failed or timed-out fetch.
            loaded = assetManager.loadBitmap(asset);
        } catch (RemoteException exception) {
        }
        return loaded;
    }

    /**
     * Reads the whole asset stream into memory in 4 KB chunks, then parses the bytes as a
     * serialized DataMap.
     */
    public static DataMap readAssetBytes(AssetLoader assetLoader, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("asset must be non-null");
        }
        if (assetLoader == null) {
            throw new IllegalArgumentException("assetManager must be non-null");
        }
        byte[] assetBytes;
        try {
            InputStream inputStream = assetLoader.getInputStreamForAsset(asset);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            try {
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
            } finally {
                // The stream is closed in finally, so a read error does not leave it open.
                inputStream.close();
            }
            assetBytes = outputStream.toByteArray();

            // The asset bytes must be a serialized DataMap for this parse to work.
            return DataMap.fromByteArray(assetBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // IO and remote failures are printed and reported as null.
        return null;
    }



}
