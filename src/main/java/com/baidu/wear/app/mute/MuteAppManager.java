/*
 * Singleton that collects watch apps for the mute list. Each added data item whose path contains
 * "/watch_app_sync/app_sync" becomes a MuteAppEntry appended to a shared list. sendData sends a
 * synchronous request to a node only while that list is still empty.
 */
package com.baidu.wear.app.mute;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.MessageManager;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.util.ArrayList;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMapItem;

public class MuteAppManager implements DataChangeListener {
    private static MuteAppManager instance;
    private Context context;
    private ArrayList<MuteAppEntry> entries = new ArrayList<MuteAppEntry>();
    private MuteAppManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null unless getInstance(Context) has already been called with a non-null context.
     */
    public static MuteAppManager getInstance() {
        return getInstance(null);
    }

    /**
     * The first call with a non-null context creates the instance; contexts passed later are
     * ignored.
     */
    public static MuteAppManager getInstance(Context context) {
        if ((instance == null) && (context != null)) {
            instance = new MuteAppManager(context);
        }
        return instance;
    }

    public ArrayList<MuteAppEntry> getEntries() {
        return entries;
    }

    public void sendData(String nodeId, String uri, byte[] data) {
        // Once any entry has arrived, requests are skipped, so a request is sent only until the
        // first app item is received.
        if (entries.size() > 0) {
            return;
        }
        MessageManager messageManager = WearableManager.getInstance(context).getMessageManager();
        try {
            // Send failures are printed and swallowed, so callers get no signal.
            messageManager.sendRequestSync(nodeId, uri, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (WearableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataItemAdded(DataItem dataItem) {
        String path = dataItem.getUri().toString();
        if (path.contains("/watch_app_sync/app_sync")) {
            DataMapItem mapItem = DataMapItem.fromDataItem(dataItem);
            String packageName = mapItem.getDataMap().getString("KEY_WATCH_APP_PACKAGE_NAME");
            String applicationInfo = mapItem.getDataMap().getString("KEY_WATCH_APP_PACKAGE_INFO");
            Asset iconBitmap = mapItem.getDataMap().getAsset("KEY_WATCH_APP_ICON");
            // Entries are appended without checking for duplicates, and getEntries returns this
            // same live list.
            entries.add(new MuteAppEntry(packageName, applicationInfo, iconBitmap));
            Logger.logDebug("MuteApp", "packageName: " + packageName + "applicationInfo: " + applicationInfo);
        }
    }

    @Override
    public void onDataItemDeleted(DataItem dataItem) {

    }

}
