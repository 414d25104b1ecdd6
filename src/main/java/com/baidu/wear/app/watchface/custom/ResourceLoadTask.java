/*
 * Prepares the resource package of a custom watch face in the background and reports to a Handler.
 * It first picks the user configuration (saved preferences, then the watch's data item, then the
 * default from CustomWatchFaceInfo) and posts it as message 1003. It then deletes a previously
 * unpacked resource folder of another name, reuses an already unzipped manifest when it parses,
 * and otherwise downloads the zip if absent, unzips it into resDir and parses manifest.json. On
 * success it records the folder name and starts CustomWatchfaceResTransfer with the manifest
 * details and zip path; the manifest, or a failure, is posted as message 1001 on the UI thread.
 */
package com.baidu.wear.app.watchface.custom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.utils.FileUtils;
import com.baidu.wear.app.utils.ZipUtils;
import com.baidu.wear.app.watchface.custom.model.CustomFaceConfigManifest;
import com.baidu.wear.app.watchface.custom.model.CustomWatchFaceInfo;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;

/**
 * task that load resources of custom watchface
 */
public class ResourceLoadTask extends AsyncTask<Void, Void, CustomFaceConfigManifest> {

    /**
     * Weak so the task does not keep the receiving handler alive; both deliveries skip a handler
     * that has been collected.
     */
    private WeakReference<Handler> listener;
    private Context context;
    private String resDir;
    private CustomWatchFaceInfo watchFaceInfo;

    ResourceLoadTask(Handler listener, CustomWatchFaceInfo info, String resDir) {
        this.listener = new WeakReference<>(listener);
        // Application context, so a task that outlives its caller holds no activity.
        this.context = WearApplication.getInstance().getApplicationContext();
        this.watchFaceInfo = info;
        this.resDir = resDir;
    }

    @Override
    protected CustomFaceConfigManifest doInBackground(Void... params) {
        loadUserConfig();
        // Folder and zip names come from name and version, e.g. resName "sport" with resVersion
        // "3" gives folder sport_3 and zip sport_3.zip inside resDir.
        String resFolderName = watchFaceInfo.resName + "_" + watchFaceInfo.resVersion;
        String unzipDir = resDir + "/" + resFolderName;
        // Runs before the cached-manifest check, so a version change removes the old folder and
        // zip even when the new one is already unpacked.
        clearOldResources(unzipDir, resFolderName);
        //make sure the resource dir exists
        FileUtils.ensureDirectory(resDir);
        //start unzip
        CustomFaceConfigManifest resManifest = null;
        File manifestFile = new File(unzipDir, "manifest.json");
        String resZipFile = resFolderName + ".zip";
        File zipFile = new File(resDir, resZipFile);
        // A manifest that parses from an earlier unzip skips download and unzip; one that does not
        // parse falls through to the zip path.
        if(manifestFile.exists()) { //parse if already unziped before
            resManifest = parseManifest(manifestFile);
            if(resManifest != null) {
                transferResources(resManifest, zipFile);
                return resManifest;
            }
        }
        if(!zipFile.exists()) { //download if res .zip not exist
            // The download writes to a temporary name and renames only after the whole body is
            // read, so an interrupted download leaves no zip for the check below.
            downloadResource(resDir, resZipFile);
        }
        if(zipFile.exists()) {
            Logger.logDebug("WatchFace", "file path = " + zipFile.getAbsolutePath() +
                    ", target dir = " + resDir);
            // Unpacks into resDir while the manifest is read from unzipDir, so the archive has to
            // hold the resName_resVersion folder at its top level.
            if(ZipUtils.unzip(zipFile.getAbsolutePath(), resDir)) { //unzip to resource dir
                resManifest = parseManifest(manifestFile);
                if(resManifest != null) {
                    // The folder name is saved only after a successful parse, so a later
                    // clearOldResources removes exactly this folder once the version changes.
                    saveResDir(resFolderName);
                    transferResources(resManifest, zipFile);
                } else {
                    Logger.logWarning("WatchFace", "manifest parse fail, delete dir = " + resDir);
                    // Removes the whole resDir, zip included, so the next run downloads again.
                    FileUtils.deletePath(resDir);
                }
            } else {
                Logger.logWarning("WatchFace", "unzip fail delete zip file !, zipfile = " + zipFile.getAbsolutePath());
                // Deleting the zip makes the next run download it again.
                zipFile.delete();
            }
        }
        return resManifest;
    }

    @Override
    protected void onPostExecute(CustomFaceConfigManifest resManifest) {
        deliverResult(resManifest);
    }

    private void loadUserConfig() {
        //try read default config from watchfaceinfo
        String userConfig = watchFaceInfo.defaultConfig;

        //read user config saved in local sp
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String savedConfig = sp.getString("saved_custom_watchface_config", "");

        // A non-empty saved config wins; the data item is read only when none is saved, and its
        // value is used only for the same watch face class and when non-empty, otherwise the
        // default stays.
        if(!TextUtils.isEmpty(savedConfig)) {//if exists, use it anyway
            userConfig = savedConfig;
        } else { //read from remote
            String configDataPath = PathUtils.buildPath("custom_watchface", "/config");
            WearableManager wearableManager = WearableManager.getInstance(WearApplication.getInstance().getApplicationContext());
            DataManager dataManager = wearableManager.getDataManager();
            DataItem dataItem = null;
            try {
                dataItem = dataManager.getDataItem(configDataPath);
                if(dataItem != null) {

                    DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                    String remoteClass = dataMap.getString("class_name");
                    if (TextUtils.equals(remoteClass, watchFaceInfo.watchfaceClassName)) {
                        String remoteConfig = dataMap.getString("user_config");
                        if (!TextUtils.isEmpty(remoteConfig)) {
                            userConfig = remoteConfig;
                        }
                    }
                }
            } catch (RemoteException e) {
                // Failures reading the data item are logged and leave the default config in place.
                Logger.logWarningWithThrowable("WatchFace", "loadUserConfig, RemoteException", e);
            } catch (WearableException e) {
                Logger.logWarningWithThrowable("WatchFace", "loadUserConfig, WearableException", e);
            }
        }

        Handler handler = listener.get();
        if(handler != null) {
            // Sent from the background thread; the handler's own looper delivers it.
            handler.sendMessage(handler.obtainMessage(1003, userConfig));
        }
    }

    private void saveResDir(String resFolderName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("unziped_resdir", resFolderName);
        editor.apply();
    }

    private void clearOldResources(String currentUnzipDir, String newResDirName) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String oldResDirName = sp.getString("unziped_resdir", "");
        // An empty name means nothing was recorded yet; an equal name is the current version and
        // is kept.
        if(!TextUtils.isEmpty(oldResDirName) && !TextUtils.equals(newResDirName, oldResDirName)) {
            // The old folder is a sibling of the current one inside resDir, and its zip sits
            // beside it under the same name plus .zip.
            String oldUnzipDir = new File(currentUnzipDir).getParent() + "/" + oldResDirName;
            FileUtils.deletePath(oldUnzipDir);
            FileUtils.deletePath(oldUnzipDir + ".zip");
        }
    }

    private void transferResources(CustomFaceConfigManifest resManifest, File zipFile) {
        // Called on both the cached and the freshly unzipped path, passing the manifest's identity
        // fields and the zip's absolute path to the service.
        Intent intent = new Intent(context, CustomWatchfaceResTransfer.class);
        intent.setAction("com.baidu.wear.app.watchface.custom.transfer_res");
        intent.putExtra("watchface_package", resManifest.watchfacePackage);
        intent.putExtra("watchface_class", resManifest.watchfaceClass);
        intent.putExtra("watchface_version", resManifest.watchfaceVersion);
        intent.putExtra("resource_name", resManifest.resourceName);
        intent.putExtra("resource_version", resManifest.resourceVersion);
        intent.putExtra("file_path", zipFile.getAbsolutePath());
        context.startService(intent);
        Logger.logDebug("WatchFace", "tranferResIfNeed start service");
    }

    protected void deliverResult(CustomFaceConfigManifest resManifest) {
        Handler handler = listener.get();
        // Nothing is sent once the task is cancelled; arg1 is 1 with the manifest in obj, or 0
        // with no obj.
        if (handler != null && !isCancelled()) {
            Message msg = handler.obtainMessage(1001);
            if (resManifest != null) {
                msg.arg1 = 1;
                msg.obj = resManifest;
            } else {
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }
    }

    public CustomFaceConfigManifest parseManifest(File manifestFile) {
        String json = FileUtils.readFileText(manifestFile);
        Gson gson = new Gson();
        CustomFaceConfigManifest resInfo = null;
        try {
            // Any parse exception is logged and yields null, which doInBackground treats as an
            // unusable manifest.
            resInfo = gson.fromJson(json, CustomFaceConfigManifest.class);
        } catch (Exception e) {
            Logger.logDebugWithThrowable("WatchFace", "parseResManifest, Exception ", e);
        }
        return resInfo;
    }

    private boolean downloadResource(String targetDir, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        File tmpFile = createTempFile(targetDir, fileName);
        HttpURLConnection connection = null;
        boolean result = false;
        try {
            URL url = new URL(watchFaceInfo.resUrl);
            connection = (HttpURLConnection) url.openConnection();
            is = connection.getInputStream();
            // Copied in 2048-byte chunks; len is the count actually read, so only those bytes are
            // written.
            byte[] bytes = new byte[2048];
            int len = -1;
            fos = new FileOutputStream(tmpFile);
            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.flush();
            // The final name appears only after the whole body has been written and flushed.
            tmpFile.renameTo(new File(targetDir, fileName));
            result = true;
        } catch (MalformedURLException e) {
            Logger.logDebugWithThrowable("WatchFace", "downWatchfaceResource, MalformedURLException ", e);
        } catch (IOException e) {
            Logger.logDebugWithThrowable("WatchFace", "downWatchfaceResource, IOException ", e);
        } finally {
            // Each resource is released in its own step, so a failed close on the stream does not
            // skip the other.
            if (connection != null) {
                connection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.logDebugWithThrowable("WatchFace", "downWatchfaceResource, close IOException ", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logDebugWithThrowable("WatchFace", "downWatchfaceResource, close IOException ", e);
                }
            }
        }

        return result;
    }

    private File createTempFile(String targetDir, String fileName) {
        File tmpFile = new File(targetDir, fileName + ".tmp");
        // A leftover temp file from an earlier attempt is removed so the new download starts from
        // an empty file.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        try {
            tmpFile.createNewFile();
        } catch (IOException e) {
            Logger.logDebugWithThrowable("WatchFace", "createTempFile, IOException ", e);
        }
        return tmpFile;
    }

}
