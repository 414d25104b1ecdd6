/*
 * Loads icons for a list of app items in the background and reports when it is done.
 * doInBackground gives each item that still lacks an icon either a bundled default drawable or a
 * bitmap decoded from its icon asset through the wearable cache. onPostExecute then calls the
 * listener on the main thread, where the caller redraws its list.
 */
package com.baidu.wear.app.ui.voiceaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.baidu.wear.app.R;
import com.baidu.wear.common.mobileclient.AssetUtils;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.util.List;

import org.norreria.wear.ows.Asset;

/**
 * Asynchronously loads the icons of a list of app items.
 */
public class FetchIconsAsyncTask extends AsyncTask<Void, Void, Void> {

    public static interface IconsLoadedListener {
        void onIconsLoaded();
    };

    public static interface AppItem {
        Asset getIcon();
        String getComponentName();
        boolean isValid();
        boolean needsIcon();
        void setIcon(Drawable icon);
    };

    private Context context;
    private IconsLoadedListener callback;
    private List<AppItem> items;

    /**
     * @param context Context for obtaining access to system resources.
     */
    public FetchIconsAsyncTask(Context context, List<AppItem> items,
            IconsLoadedListener done) {
        this.context = context;
        this.items = items;
        this.callback = done;
    }

    /**
     * A default icon wins, and the asset is fetched only when there is none. The fetched bitmap is
     * wrapped in a BitmapDrawable even when fetchBitmap returned null.
     */
    private Drawable resolveIcon(AppItem item) {
        Bitmap iconBitmap = null;
        Drawable iconResource = defaultIcon(item);
        if (iconResource == null) {
            try {
                iconBitmap = fetchBitmap(item.getIcon());
                iconResource = new BitmapDrawable(context.getResources(), iconBitmap);
            } catch (RemoteException e) {
                Logger.logErrorWithThrowable("FetchIconsAsyncTask",
                    "Error getting bitmap for asset", e);
                iconResource = null;
            }
        }
        return iconResource;
    }

    private Bitmap fetchBitmap(Asset iconAsset) throws RemoteException {
        Bitmap asset = null;
        try {
            // Any exception, such as a missing asset, is logged and results in a null bitmap.
            asset = AssetUtils.bitmapFromAsset(WearableManager.getInstance(context).getCache(), iconAsset);
        } catch (Exception e) {
            Logger.logWarningWithThrowable("FetchIconsAsyncTask", "exception error", e);
        }
        return asset;
    }

    private Drawable defaultIcon(AppItem item) {
        Drawable icon = null;

        // Invalid items get the no-app icon. Items with no component, or one under the
        // com.baidu.wear.app prefix, get the generic default. Other items return null, so their
        // asset is fetched.
        if (!item.isValid()) {
            icon = context.getResources().getDrawable(R.drawable.ic_list_no_app);
        } else if (item.getComponentName() == null
                  || item.getComponentName().startsWith("com.baidu.wear.app")) {
            icon = context.getResources().getDrawable(R.drawable.ic_list_default);
        }
        return icon;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // fetch assets
        for (final AppItem item : this.items) {
            // Items that already gained an icon are skipped, so rerunning the task only fills the
            // gaps.
            if (item.needsIcon()) {
                item.setIcon(resolveIcon(item));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        dispatchResult();
    }

    protected void dispatchResult() {
        // A null listener lets the task run without sending any notification.
        if (callback != null) {
            callback.onIconsLoaded();
        }
    }
}
