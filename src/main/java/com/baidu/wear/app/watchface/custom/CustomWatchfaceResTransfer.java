/*
 * Publishes custom watch face settings and resource files as data items, handling three intent
 * actions. A config intent stores the user config JSON in default shared preferences and writes
 * it, with the face's details and a background picture, to the "/config" data item. It can then
 * ask for the watch face to switch. A background update sets only the background entry of that
 * stored config and rewrites the same item. A resource intent writes a resource file to the
 * "/resource" item only when its identity or versions changed. Each write builds its request from
 * the existing data item when there is one, and otherwise from a new request at the same path.
 */
package com.baidu.wear.app.watchface.custom;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.watchface.ComponentNames;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * As an IntentService it handles intents one at a time off the main thread. That is where the
 * blocking data item reads and writes run.
 */
public class CustomWatchfaceResTransfer extends IntentService {
    public CustomWatchfaceResTransfer() {
        super("CustomWatchfaceResTransfer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logDebug("WatchFace", "onHandleIntent, action = " + intent.getAction());
        // Any action other than these three is ignored.
        if ("com.baidu.wear.app.watchface.custom.transfer_config".equals(intent.getAction())) {
            handleConfig(intent);
        } else if ("com.baidu.wear.app.watchface.custom.transfer_res".equals(intent.getAction())) {
            transferRes(intent);
        } else if ("com.baidu.wear.app.watchface.custom.update_background".equals(intent.getAction())) {
            updateBackground(intent);
        }
    }

    /**
     * Needs a config saved earlier by saveConfig. With no stored config string it does nothing,
     * not even send the picture. The background key goes into both the preference copy and the
     * data item, so the two stay in step.
     */
    private void updateBackground(Intent intent) {
        String backgroundPath = intent.getStringExtra("background_path");
        String backgroundKey = intent.getStringExtra("background_key");
        File backgroundFile = new File(backgroundPath);
        Uri backgroundUri = Uri.fromFile(backgroundFile);
        WearApplication app = WearApplication.getInstance();
        Context context = app.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cfg = prefs.getString("saved_custom_watchface_config", "");

        String path = PathUtils.buildPath("custom_watchface", "/config");
        if (!TextUtils.isEmpty(cfg)) {
            cfg = addBackgroundToConfig(cfg, backgroundKey);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("saved_custom_watchface_config", cfg);
            // commit writes synchronously, so a later intent handled here reads the updated
            // config.
            editor.commit();
            WearableManager wearableManager = WearableManager.getInstance(context);
            DataManager dataManager = wearableManager.getDataManager();
            PutDataMapRequest request = null;
            try {
                // Reads the existing item first so the request starts from it. A new empty request
                // is only the fallback when nothing is stored at this path yet.
                DataItem dataItem = dataManager.getDataItem(path);
                if (dataItem != null) {
                    request = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(dataItem));
                } else {
                    request = PutDataMapRequest.create(path);
                }
                DataMap dataMap = request.getDataMap();
                Asset backgroundPic = Asset.createFromUri(backgroundUri);
                dataMap.putString("user_config", cfg);
                dataMap.putAsset("background_pic", backgroundPic);
                // Blocks until the put completes or throws. Failures are only logged, and by then
                // the preference copy has already been updated.
                dataManager.putDataItemBlocking(request.asPutDataRequest());
            } catch (RemoteException e) {
                Logger.logWarningWithThrowable("WatchFace", "putCustomWatchFaceDataItem, RemoteException", e);
            } catch (WearableException e) {
                Logger.logWarningWithThrowable("WatchFace", "putCustomWatchFaceDataItem, WearableException", e);
            }
        }
    }

    /**
     * Treats the config as a flat JSON object of string values and sets or replaces its
     * "background" entry. For example, {"style":"digital"} with key "bg_3" becomes
     * {"style":"digital","background":"bg_3"}, though entry order isn't kept.
     */
    private String addBackgroundToConfig(String cfg, String backgroundKey) {
        Gson gson = new Gson();
        HashMap<String, String> map = gson.fromJson(cfg, new TypeToken<HashMap<String, String>>() {
        }.getType());
        map.put("background", backgroundKey);
        return gson.toJson(map, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    private void transferRes(Intent intent) {
        Logger.logDebug("WatchFace", "doTransferRes, action = " + intent.getAction());
        String watchfacePackage = intent.getStringExtra("watchface_package");
        String watchfaceClass = intent.getStringExtra("watchface_class");
        // Missing int extras default to -1. The same default applies to resource_version below.
        int watchfaceVersion = intent.getIntExtra("watchface_version", -1);
        String resourceName = intent.getStringExtra("resource_name");
        int resourceVersion = intent.getIntExtra("resource_version", -1);
        String filePath = intent.getStringExtra("file_path");
        Logger.logDebug("WatchFace", "watchfacePackage = " + watchfacePackage + ", watchfaceClass = " + watchfaceClass
          + ", watchfaceVersion = " + watchfaceVersion + ",resourceName = " + resourceName + ", resourceName = " + resourceName);

        Context context = WearApplication.getInstance().getApplicationContext();
        String path = PathUtils.buildPath("custom_watchface", "/resource");
        WearableManager wearableManager = WearableManager.getInstance(context);
        DataManager dataManager = wearableManager.getDataManager();
        DataItem dataItem = null;
        try {
            dataItem = dataManager.getDataItem(path);
            PutDataMapRequest request = null;
            if (dataItem != null) {
                request = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(dataItem));
            } else {
                request = PutDataMapRequest.create(path);
            }
            DataMap dataMap = request.getDataMap();
            // Only resend the resource when something about it changed
            boolean same = TextUtils.equals(dataMap.getString("watchface_package"), watchfacePackage)
              && TextUtils.equals(dataMap.getString("watchface_class"), watchfaceClass)
              && TextUtils.equals(dataMap.getString("resource_name"), resourceName)
              && dataMap.getInt("watchface_version") == watchfaceVersion
              && dataMap.getInt("resource_version") == resourceVersion;
            // If only resource_version moves from 2 to 3, the check fails, and all five fields,
            // the time and the file are written again. Sending the same five values a second time
            // writes nothing.
            if (!same) {
                dataMap.putString("watchface_package", watchfacePackage);
                dataMap.putString("watchface_class", watchfaceClass);
                dataMap.putString("resource_name", resourceName);
                dataMap.putInt("watchface_version", watchfaceVersion);
                dataMap.putInt("resource_version", resourceVersion);
                // The send time is written each time a change is accepted, so each accepted resend
                // carries a new value.
                dataMap.putLong("resource_time", System.currentTimeMillis());
                File file = new File(filePath);
                Uri uri = Uri.fromFile(file);
                // The asset is built from the file's URI, so file_path must point at a readable
                // local file.
                Asset resFile = Asset.createFromUri(uri);
                dataMap.putAsset("res_file", resFile);
                // If the put fails it is only logged, and the stored item still holds the old
                // values. The next identical intent therefore fails the comparison and tries
                // again.
                dataManager.putDataItemBlocking(request.asPutDataRequest());
            }
        } catch (RemoteException e) {
            Logger.logWarningWithThrowable("WatchFace", "doTransferRes, RemoteException", e);
        } catch (WearableException e) {
            Logger.logWarningWithThrowable("WatchFace", "doTransferRes, WearableException", e);
        }
    }

    /**
     * Saving comes first, so the new config and background are written before the watch face
     * change is requested. need_apply defaults to false, so without it the config is only stored.
     */
    private void handleConfig(Intent intent) {
        saveConfig(intent);
        boolean needApply = intent.getBooleanExtra("need_apply", false);
        if (needApply) {
            String className = intent.getStringExtra("class_name");
            String packageName = intent.getStringExtra("package_name");
            ComponentNames.requestWatchFaceChange(new ComponentName(packageName, className));
        }
    }

    /**
     * Unlike updateBackground, this writes every face field and the background picture
     * unconditionally. The preference copy it stores is the one updateBackground later edits.
     */
    private void saveConfig(Intent intent) {
        String cfg = intent.getStringExtra("user_config");
        String resDir = intent.getStringExtra("res_dir");
        String watchfaceName = intent.getStringExtra("watchface_name");
        int watchfaceVersion = intent.getIntExtra("watchface_version", -1);
        String className = intent.getStringExtra("class_name");
        String packageName = intent.getStringExtra("package_name");
        String backgroundPath = intent.getStringExtra("background_path");
        File backgroundFile = new File(backgroundPath);
        Uri backgroundUri = Uri.fromFile(backgroundFile);
        WearApplication app = WearApplication.getInstance();
        Context context = app.getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("saved_custom_watchface_config", cfg);
        // The preference copy is committed before the data item write, so it is saved even when
        // the put below fails.
        editor.commit();

        String path = PathUtils.buildPath("custom_watchface", "/config");
        WearableManager wearableManager = WearableManager.getInstance(context);
        DataManager dataManager = wearableManager.getDataManager();
        PutDataMapRequest request = null;
        try {
            DataItem dataItem = dataManager.getDataItem(path);
            if (dataItem == null) {
                request = PutDataMapRequest.create(path);
            } else {
                request = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(dataItem));
            }
            DataMap dataMap = request.getDataMap();
            dataMap.putString("user_config", cfg);
            dataMap.putString("res_dir", resDir);
            dataMap.putString("watchface_name", watchfaceName);
            dataMap.putInt("watchface_version", watchfaceVersion);
            dataMap.putString("class_name", className);
            dataMap.putString("package_name", packageName);
            Asset backgroundPic = Asset.createFromUri(backgroundUri);
            dataMap.putAsset("background_pic", backgroundPic);
            dataManager.putDataItemBlocking(request.asPutDataRequest());
        } catch (RemoteException e) {
            Logger.logWarningWithThrowable("WatchFace", "putCustomWatchFaceDataItem, RemoteException", e);
        } catch (WearableException e) {
            Logger.logWarningWithThrowable("WatchFace", "putCustomWatchFaceDataItem, WearableException", e);
        }
    }
}
