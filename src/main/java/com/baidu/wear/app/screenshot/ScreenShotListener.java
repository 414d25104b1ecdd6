/*
 * Listens for watch data items whose URI contains the screenshot path, loads the attached image,
 * sets it in a round or square frame to suit the watch screen, and saves the result as a PNG in a
 * DCIM subfolder. One shared instance keeps the first Context it was given and an optional
 * OnSavedListener that receives the saved file name; the file is then handed to the media scanner.
 * sendData is a separate helper that sends a request to a device.
 */
package com.baidu.wear.app.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;

import com.baidu.wear.app.R;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.MessageManager;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMapItem;

public class ScreenShotListener implements DataChangeListener {
    private static ScreenShotListener instance;
    private OnSavedListener callback;
    private Context context;

    public interface OnSavedListener {
        void onSaved(String str);
    }

    private ScreenShotListener(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, later contexts are ignored; if the first call passes a null
     * context, the method returns null.
     */
    public static ScreenShotListener getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new ScreenShotListener(context);
        }
        return instance;
    }

    public void setCallback(OnSavedListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDataItemAdded(DataItem item) {
        // Items on other paths are ignored, and an item without the screenshot asset, or whose
        // bitmap does not load, produces no file and no callback.
        if (item.getUri().toString().contains("/bugreport/screenshot")) {
            Asset mPhotoAsset = DataMapItem.fromDataItem(item).getDataMap().getAsset("watch_screenshot_asset");
            if (mPhotoAsset != null) {
                try {
                    Bitmap mShotBp = WearableManager.getInstance(this.context).getCache().loadBitmap(mPhotoAsset);
                    if (mShotBp != null) {
                        int resId;
                        // The frame drawable goes in as the first argument of
                        // composeWithBackground and sets the output size, and the watch screenshot
                        // is drawn inside it.
                        if (WearSettingsSync.getInstance(this.context).isCircular()) {
                            resId = R.drawable.icon_share_circle_pan;
                        } else {
                            resId = R.drawable.icon_share_square_pan;
                        }
                        saveScreenShot(ScreenShotUtil.composeWithBackground(BitmapFactory.decodeResource(this.context.getResources(), resId), mShotBp, true));
                    }
                } catch (RemoteException e) {
                    Logger.logWarningWithThrowable("ScreenShotDataItemListener", "exception error", e);
                }
            }
        }
    }

    @Override
    public void onDataItemDeleted(DataItem item) {
    }

    public void sendData(String deviceId, String path, byte[] data) {
        MessageManager messageManager = WearableManager.getInstance(this.context).getMessageManager();
        try {
            // Sends synchronously; RemoteException and WearableException are only logged, so the
            // caller cannot tell whether the send worked.
            messageManager.sendRequestSync(deviceId, path, data);
        } catch (RemoteException e) {
            Logger.logWarningWithThrowable("ScreenShotDataItemListener", "exception error", e);
        } catch (WearableException e2) {
            Logger.logWarningWithThrowable("ScreenShotDataItemListener", "exception error", e2);
        }
    }

    private void saveScreenShot(Bitmap bitmap) {
        if (bitmap != null) {
            // The folder is created on first use; SharePopupWindow builds its displayed path from
            // this same folder name.
            File newTempPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/DuWear ScreenShot");
            if (!newTempPath.exists()) {
                newTempPath.mkdir();
            }
            String fileName = buildFileName();
            File file = new File(newTempPath, fileName);
            try {
                // FileOutputStream truncates an existing file, so two saves within the same second
                // share a name and the later one replaces the earlier.
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                        // The bitmap is recycled only after a successful close; an IOException
                        // from flush or close reaches the outer handler and skips both the
                        // callback and the scan.
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        Logger.logWarningWithThrowable("ScreenShotDataItemListener", "exception error", e);
                    }
                }
                if (this.callback != null) {
                    // The listener gets only the file name, not the full path.
                    this.callback.onSaved(fileName);
                }
                // The scan registers the new file with the media store so galleries can list it;
                // the completion callback only logs.
                MediaScannerConnection.scanFile(this.context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.logInfo("ExternalStorage", "Scanned " + path + ":");
                        Logger.logInfo("ExternalStorage", "-> uri=" + uri);
                    }
                });
            } catch (IOException e2) {
                Logger.logWarningWithThrowable("ScreenShotDataItemListener", "exception error", e2);
            }
        }
    }

    private String buildFileName() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd-HHmmss");
        // The name is a fixed prefix, then month, day, hours, minutes and seconds in the default
        // time zone, then .png; it has no year.
        return "DUWEAR" + simpleDateFormat.format(date) + ".png";
    }
}
