/*
 * Keeps the latest DevicePrefs for the connected device and tells registered listeners when it
 * changes. refreshDevicePrefs asks the data layer for the OEM setup item asynchronously. The
 * request callback, newly added data items and peer connections all lead to processOemItem on a
 * background thread. processOemItem parses the item, replaces devicePrefs and notifies the
 * listeners. A single process-wide instance keeps the Context passed to the first getInstance
 * call.
 */
package com.baidu.wear.app.ui.voiceaction;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.util.ArrayList;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;

public class DevicePrefsManager implements DataChangeListener, NodeApi.NodeListener {

    public interface DevicePrefsListener {
        void onDevicePrefsChanged(DevicePrefs newPrefs);
    }

    private static DevicePrefsManager instance;

    private DevicePrefs devicePrefs;
    private Context context;
    private ArrayList<DevicePrefsListener> listeners = new ArrayList<DevicePrefsListener>();
    private Node wearNode;

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized DevicePrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new DevicePrefsManager(context);
        }
        return instance;
    }

    private DevicePrefsManager(Context aContext) {
        this.context = aContext;
        // No node is known yet at this point, so the first request uses DataManager.buildUri for
        // the setup path.
        refreshDevicePrefs();
    }

    public void addListener(DevicePrefsListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so each listener is called once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(DevicePrefsListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Null until the first setup item is parsed, and null again after a peer disconnects.
     */
    public DevicePrefs getDevicePrefs() {
        return devicePrefs;
    }

    public String getSelectedDeviceAddress() {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("selected_device_address", null);
    }

    public void refreshDevicePrefs() {
        try {
            Uri oemUri = null;
            final String path = "/setup/oem_setup_info";
            if (wearNode != null) {
                oemUri = Uri.parse("wear://" + wearNode.getId() + path);
            } else {
                oemUri = DataManager.buildUri(path);
            }
            Logger.logDebug("HeroImageManager", "DevicePrefsManager updateDevicePrefs uri = " + oemUri.toString());
            WearableManager.getInstance(context).getDataManager().getDataItemAsync(
                    oemUri, oemInfoCallback);
        } catch (Exception e) {
            Logger.logWarningWithThrowable("HeroImageManager", "exception error", e);
        }
    }

    private void notifyListeners() {
        // Listeners are copied under the lock so that one can add or remove listeners during its
        // callback. They are called on the background thread that processed the item.
        ArrayList<DevicePrefsListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<DevicePrefsListener>(listeners);
        }
        for (DevicePrefsListener l : copy) {
            l.onDevicePrefsChanged(devicePrefs);
        }
    }

    private void processOemItem(DataItem oemItem) {
        try {
            Logger.logDebug("HeroImageManager", "handleImageTask : " + oemItem.toString());
            DataMapItem oemData = DataMapItem.fromDataItem(oemItem);
            // A parse failure is caught below, which leaves the old prefs in place and sends no
            // notification.
            devicePrefs = DevicePrefs.fromOemData(oemData);
            notifyListeners();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("HeroImageManager", "Error handle oem data item, ", e);
        }
    }

    private DataResultCallback<DataItem> oemInfoCallback =
            new DataResultCallback<DataItem>() {

        @Override
        public void onResult(ResultSupplier<DataItem> result) {
            try {
                final DataItem oemItem = result.get();
                // A missing item is logged and leaves devicePrefs unchanged.
                if (oemItem == null) {
                    Logger.logError("HeroImageManager", "Error getting oem info");
                } else {
                    // Parsing moves off the callback thread onto AsyncTask's shared executor.
                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            processOemItem(oemItem);
                        }
                    });
               }
            } catch (RemoteException e) {
               Logger.logWarningWithThrowable("HeroImageManager", "exception error", e);
            } catch (WearableException e) {
               Logger.logWarningWithThrowable("HeroImageManager", "exception error", e);
            }
        }
    };

    @Override
    public void onDataItemAdded(final DataItem dataItem) {
        // Every added item is parsed as OEM setup data, because no path is checked here.
        Logger.logDebug("HeroImageManager", "onChanged : " + dataItem.toString());
        AsyncTask.execute(new Runnable() {
            public void run() {
                processOemItem(dataItem);
            }
        });
    }

    @Override
    public void onDataItemDeleted(DataItem dataItem) {
        // A deletion leaves the current prefs in place.
        return;
    }

    @Override
    public void onPeerConnected(Node node) {
        Logger.logDebug("HeroImageManager", "Connected to node " + node.getId());
        // The node is stored before refreshing so that the request targets this node's setup item.
        this.wearNode = node;
        refreshDevicePrefs();
    }

    @Override
    public void onPeerDisconnected(Node node) {
        // Cleared without notifying listeners, and set again by the next parsed item.
        devicePrefs = null;
    }
}
