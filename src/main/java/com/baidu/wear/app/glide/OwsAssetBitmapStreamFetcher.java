/*
 * Opens the byte stream of one OWS asset for Glide: loadData looks up the data item named by the
 * model's URI, takes the asset stored under mapKey in its data map, and asks the wearable
 * manager's cache AssetLoader for an InputStream. The stream is kept in a field so cleanup can
 * close it after Glide has read it, and getId supplies the model key that Glide caches under.
 */
package com.baidu.wear.app.glide;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.common.mobileclient.AssetLoader;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMapItem;

/**
 * OWS InputStream Fetcher<br>
 *  通过ModelLoader获得Model，将Model转化为一个InputStream。
 */
public class OwsAssetBitmapStreamFetcher implements DataFetcher<InputStream> {
    private OwsAssetBitmapModel mBitmapModel;
    private InputStream mInputStream;

    public OwsAssetBitmapStreamFetcher(Context context, OwsAssetBitmapModel model) {
        mBitmapModel = model;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void cleanup() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            }
            catch (IOException e) {
            }
        }
    }

    @Override
    public String getId() {
        return mBitmapModel.getModelKey();
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        WearableManager mgr = WearableManager.getInstance(WearApplication.getInstance().getApplicationContext());
        AssetLoader loader = mgr.getCache();
        try {
            // When the item is missing, or a RemoteException or WearableException occurs, nothing
            // is assigned and the method returns null; the exceptions are printed, not rethrown,
            // so Glide receives null rather than an error.
            DataItem item = mgr.getDataManager().getDataItem(mBitmapModel.itemUri);
            if (item != null) {
                mInputStream = loader.getInputStreamForAsset(
                        DataMapItem.fromDataItem(item).getDataMap().getAsset(mBitmapModel.mapKey));
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (WearableException e) {
            e.printStackTrace();
        }
        return mInputStream;
    }
}
