/*
 * Runs the phone side of watch updates: it takes update-check requests from the watch, asks an
 * update server (or, in QA mode, a local file) for a new package, downloads it with
 * DownloadManager and pushes status, progress and finally the package file back to the watch as
 * data items. Intents, data-item changes and download-table changes become Handler messages that
 * run one at a time on a background thread. The download request id stored in VersionPrefs is the
 * shared state: nonzero means a download is in flight, and most handlers read, clear or replace
 * it. QaConfigLoader's static fields choose between server and local-file mode.
 */
package com.baidu.wear.ota;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.MessageManager;
import com.baidu.wear.common.mobileclient.NodeManager;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;
import com.baidu.wear.ota.util.DownloadUtils;
import com.baidu.wear.ota.util.MessageNames;
import com.baidu.wear.ota.util.NewVersionInfo;
import com.baidu.wear.ota.util.OtaLog;
import com.baidu.wear.ota.util.VersionPrefs;
import com.baidu.wear.ota.util.WearRequestInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * Listens on three wearable channels: data items under "ota", messages under "ota", and peer
 * connect and disconnect events, which are only logged.
 */
public class OTAService extends Service implements NodeApi.NodeListener, MessageHandler, DataChangeListener {

    private WearableManager mobileClient;
    private Looper looper;
    private Handler handler;
    private DataManager dataClient;
    private NodeManager messageClient;
    private MessageManager peerClient;
    private DownloadObserver downloadObserver;
    /**
     * Shared counter starting at 1; both sendPackageInfo and the local-file download path advance
     * it, so successive data items carry different values.
     */
    public static int requestSeq = 1;


    @Override
    public void onCreate() {
        OtaLog.logInfo("OTAService", "onCreate");

        // Everything queued on handler runs serially on this background thread, so the
        // read-then-write sequences on the stored download id in the handlers do not interleave
        // with each other.
        HandlerThread handlerThread = new HandlerThread("OTAService",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new ServiceHandler(looper);
        // The handler is built before any listener is registered because the data-item callback
        // posts to it as soon as it can fire.
        mobileClient = WearableManager.getInstance(this);
        dataClient = mobileClient.getDataManager();
        dataClient.addListener("ota", this);
        messageClient = mobileClient.getNodeManager();
        messageClient.addListener(this);
        peerClient = mobileClient.getMessageManager();
        peerClient.addMessageHandler("ota", this);

        // add download observer
        registerDownloadObserver();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        OtaLog.logInfo("OTAService", "onDestroy");
        // Quitting the looper ends the worker thread, and messages still queued, such as a pending
        // progress tick, are dropped.
        looper.quit();
        // Undoes the same three registrations made in onCreate, fetching the managers again from
        // the shared WearableManager.
        dataClient = mobileClient.getDataManager();
        dataClient.removeListener("ota", this);
        messageClient = mobileClient.getNodeManager();
        messageClient.removeListener(this);
        peerClient = mobileClient.getMessageManager();
        peerClient.removeMessageHandler("ota");

        // unregister download observer
        unregisterDownloadObserver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system recreate the service after it is killed; that restart
        // delivers a null intent, which handleIntent ignores.
        return START_STICKY;
    }

    @Override
    public void onDataItemAdded(DataItem item) {
        DataMapItem dataItem = DataMapItem.fromDataItem(item);
        String path = item.getUri().getPath();
        OtaLog.logInfo("OTAService", "onChanged, path=" + path);
        // main_status 2 means the watch confirmed a download, with download_extra 1 asking for
        // Wi-Fi only. main_status 1 means cancel, but only while a download id is stored, so a
        // cancel with nothing running is dropped.
        if ("/ota/main_status_info".equals(path)) {
            int main_status = dataItem.getDataMap().getInt("main_status");
            int click_type = dataItem.getDataMap().getInt("download_extra");
            OtaLog.logInfo("OTAService", "onDataChanged main_status = " + main_status);
            if (main_status == 2) {
                Message message = handler.obtainMessage(200);
                message.arg1 = click_type;
                handler.sendMessage(message);
            } else if (main_status == 1 &&
                    VersionPrefs.getDownloadReqId(getApplicationContext()) != 0) {
                Message message = handler.obtainMessage(202);
                handler.sendMessage(message);
            }
        } else if ("/ota/network_info".equals(path)) {
            // A network_info item without NETWORK reads as -1 and is treated as a query. The
            // replies written by sendNetworkStatus always hold 0, 1 or 2, so reading one back here
            // does not trigger another reply.
            int status = dataItem.getDataMap().getInt("NETWORK", -1);
            OtaLog.logInfo("OTAService", "network_info change status = " + status);
            if (-1 == status) {
                sendNetworkStatus();
            }
        }
    }

    @Override
    public void onDataItemDeleted(DataItem item) {
        OtaLog.logInfo("OTAService", "onDelete path = " + item.getUri().getPath());
    }

    @Override
    public byte[] handleMessage(String path, byte[] data) throws WearableException {
        // Decodes the payload with the platform default charset before WearRequestInfo parses it.
        String dataStr = new String(data);
        OtaLog.logInfo("OTAService", "onMessageReceived path=" + path + " ,data=" + dataStr);
        if ("/ota/ota_update_req".equals(path)) {
            // The watch's description of itself is stored along with this app's version name,
            // because handleCheckUpdate later reads it back from VersionPrefs to build the server
            // parameters.
            WearRequestInfo requestInfo = new WearRequestInfo(dataStr);
            requestInfo.setManagerVersion(getAppVersionName());
            VersionPrefs.saveWearInfo(this, requestInfo);
            DownloadUtils.checkUpdate(this);
            com.baidu.mobstat.StatService.onEvent(this, "011011", "OTA\u5347\u7ea7\u68c0\u67e5\u6b21\u6570");
        }
        // Returns null, so no reply payload goes back to the watch.
        return null;
    }

    @Override
    public void onPeerConnected(Node peer) {
        OtaLog.logInfo("OTAService", "onPeerConnected :" + peer.getId());
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        OtaLog.logInfo("OTAService", "onPeerDisconnected :" + peer.getId());
    }

    /**
     * Blocks until the data layer accepts the item, so callers on the worker thread wait for it;
     * failures are logged and the item is not retried.
     */
    private void sendDataItem(PutDataMapRequest dataRequest) {
        try {
            mobileClient.getDataManager().putDataItemBlocking(dataRequest.asPutDataRequest());
        } catch (RemoteException e) {
            Logger.logWarningWithThrowable("OTAService", "exception error", e);
        } catch (WearableException e) {
            Logger.logWarningWithThrowable("OTAService", "exception error", e);
        }
    }

    /**
     * Dispatches message codes: 100 check update, 200 download confirmed, 202 cancel, 201 download
     * finished, 1300 report network, 1400 server response and 105 progress tick.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                OtaLog.logInfo("OTAService", "invalid message");
                return;
            }

            switch (msg.what) {
                case 100:
                    handleCheckUpdate(msg);
                    break;

                case 200:
                    handleDownloadConfirmed(msg);
                    break;

                case 202:
                    handleDownloadCancel(msg);
                    break;

                case 201:
                    handleDownloadFinished(msg);
                    break;

                case 1300:
                    sendNetworkStatus();
                    break;

                case 1400:
                    handleUpdateResponse((String) msg.obj);
                    break;

                case 105:
                    updateDownloadProgress();
                    break;

                default:
                    OtaLog.logInfo("OTAService", "message no need to handle: "
                            + MessageNames.getMessageName(msg.what));
                    break;
            }

        }
    }

    /**
     * Maps service intents to handler messages. The test1 and test2 debug actions run directly on
     * the calling thread instead of through the handler.
     */
    private void handleIntent(Intent intent) {
        if (null == intent || !DownloadUtils.isNotEmpty(intent.getAction())) {
            return;
        }

        String action = intent.getAction();
        OtaLog.logInfo("OTAService", "OTAService, handle intent action = " + action);
        if ("com.baidu.action.ota.CHECK_UPDATE".equals(action)) {
            Message message = handler.obtainMessage(100, Integer.valueOf(-1));
            handler.sendMessage(message);
        } else if ("com.baidu.action.ota.COMPLETE_DOWNLOAD".equals(action)) {
            long downloadId = intent.getLongExtra("com.baidu.extra.ota.download.id", -1);
            // The id is boxed as a Long because handleDownloadFinished casts msg.obj back to Long.
            handler.sendMessage(handler.obtainMessage(201, Long.valueOf(downloadId)));
        } else if ("com.baidu.action.ota.network.change".equals(action)) {
            Message message = handler.obtainMessage(1300);
            handler.sendMessage(message);
            // just for debug
        } else if ("com.baidu.ota.test1".equals(action)) {
            runDebugAction1();
        } else if ("com.baidu.ota.test2".equals(action)) {
            runDebugAction();
        }
    }

    private void handleCheckUpdate(Message message) {
        OtaLog.logInfo("OTAService", "handle check update");
        // In local-file mode no server is contacted. The package description is assembled from the
        // stored watch info and the QA MD5 with a fixed URL, size and version, and is sent to the
        // watch at once.
        if (QaConfigLoader.updateFromSdcard) {
            OtaLog.logDebug("OTAService", "handle check update. CONFIG_UPDATE_FROM_SDCARD");
            WearRequestInfo requestInfo = VersionPrefs.loadWearInfo(getApplicationContext());
            NewVersionInfo newVersionInfo = new NewVersionInfo();
            newVersionInfo.setHw(requestInfo.getHw());
            newVersionInfo.setHwVersion(requestInfo.getHwVersion());
            newVersionInfo.setModel(requestInfo.getModel());
            newVersionInfo.setSoftVersion(requestInfo.getSoftVersion());
            newVersionInfo.setPackageMd5(QaConfigLoader.sdcardFileMd5);
            newVersionInfo.setPackageUrl("http://downloads.example/sw-search-sp/2015_01_19_21/bind1/14506/rj_ix6092.exe");
            newVersionInfo.setPackageSize("37000000");
            newVersionInfo.setPackageVersion("123");
            VersionPrefs.saveNewVersionInfo(getApplicationContext(), newVersionInfo);
            sendPackageInfo();
        } else {
            // Volley method 1 is POST, so the map from getParams is sent as a form-encoded body.
            // The response is re-posted as message 1400 so parsing runs on the worker thread,
            // while errors are only logged and the watch gets no reply.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, QaConfigLoader.updateUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Message message = handler.obtainMessage(1400, response);
                            handler.sendMessage(message);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OtaLog.logInfo("OTAService", "VolleyError = " + error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();

                    WearRequestInfo requestInfo = VersionPrefs.loadWearInfo(getApplicationContext());
                    OtaLog.logInfo("OTAService", "SendRequest " + requestInfo.toString());
                    map.put("hw", requestInfo.getHw());
                    map.put("hwv", requestInfo.getHwVersion());
                    map.put("model", requestInfo.getModel());
                    map.put("swv", requestInfo.getSoftVersion());
                    map.put("sn", requestInfo.getGuid());
                    map.put("full", String.valueOf(requestInfo.getFull()));
                    map.put("reqTime", String.valueOf(requestInfo.getReqTime()));
                    map.put("versionType", requestInfo.getVersionType());
                    map.put("managerVersion", requestInfo.getManagerVersion());
                    map.put("ext1", requestInfo.getExt1());
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // Caching is off so every check reaches the server.
            request.setShouldCache(false);
            DownloadUtils.addToRequestQueue(this, request);
        }
    }

    /**
     * wifiOnly limits DownloadManager to Wi-Fi; otherwise either Wi-Fi or mobile data may be used.
     */
    private void downloadPackages(boolean wifiOnly) {
        OtaLog.logInfo("OTAService", "downloadPackages");

        // Local-file mode skips DownloadManager and sends the QA file straight to the watch as an
        // asset in one data item. The stored id is reset to 0 because no DownloadManager job
        // exists.
        if (QaConfigLoader.updateFromSdcard) {

            String filePath = QaConfigLoader.sdcardFilePath;
            OtaLog.logDebug("OTAService", "CONFIG_UPDATE_FROM_SDCARD LocalFilePath = " + filePath);
            File file = new File(filePath);
            ParcelFileDescriptor fd;
            try {
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                OtaLog.logInfo("OTAService", "SendFileToWatch not get ParcelFileDescriptor: " + e);
                VersionPrefs.saveDownloadReqId(getApplicationContext(), 0);
                return;
            }
            Asset asset = Asset.createFromFd(fd);
            PutDataMapRequest dataRequest = PutDataMapRequest.create("/ota/download_info");
            dataRequest.getDataMap().putAsset("package", asset);
            dataRequest.getDataMap().putInt("DOWNLOAD_STATUS", 8);
            // The post-increment sends the value before advancing it: with requestSeq at 1, the
            // item carries 1 and the counter becomes 2.
            dataRequest.getDataMap().putInt("DOWNLOAD_FAIL_REASON", requestSeq++);
            VersionPrefs.saveDownloadReqId(getApplicationContext(), 0);
            sendDataItem(dataRequest);
        } else {
            NewVersionInfo newVersionInfo = VersionPrefs.loadNewVersionInfo(getApplicationContext());
            DownloadManager.Request request;
            // With an empty package URL nothing is downloaded and no id is stored.
            if (!newVersionInfo.getPackageUrl().isEmpty()) {
                try {
                    request = new DownloadManager.Request(Uri.parse(newVersionInfo.getPackageUrl().trim()));
                } catch (Exception e) {
                    OtaLog.logInfo("OTAService", "new download request exception : " + e);
                    return;
                }
                // When external storage is available, the file lands at the external Downloads
                // folder as packageVersion.zip, so version "123" gives 123.zip; otherwise
                // DownloadManager's default destination is used.
                if (null != getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)) {
                    String destPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                    OtaLog.logInfo("OTAService", "destPath = " + destPath);
                    request.setDestinationUri(Uri.parse("file://" + destPath + "/" + newVersionInfo.getPackageVersion() + ".zip"));
                }

                // The download is hidden from the Downloads UI and from notifications, so the
                // watch is the only place its progress appears.
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setAllowedNetworkTypes(wifiOnly ? DownloadManager.Request.NETWORK_WIFI
                        : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle("Watch Update");
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                try {
                    // Storing the nonzero id marks a download as in flight, and the completion,
                    // progress and cancel handlers all key off it. If enqueue throws, the error is
                    // logged and no id is stored.
                    long reqId = dm.enqueue(request);
                    VersionPrefs.saveDownloadReqId(getApplicationContext(), reqId);
                    OtaLog.logInfo("OTAService", "reqId: " + reqId);
                } catch (Exception e) {
                    OtaLog.logError("OTAService", e);
                }
            }
        }
    }

    private void handleDownloadConfirmed(Message message) {
        int clickType = message.arg1;
        OtaLog.logInfo("OTAService", "handleDownloadConfirmed wifiOnly=" + clickType);
        // Any running download is cancelled and its id cleared first, and the folder is emptied,
        // so the fresh download replaces the earlier one.
        if (VersionPrefs.getDownloadReqId(getApplicationContext()) != 0) {
            long downloadId = VersionPrefs.getDownloadReqId(getApplicationContext());
            VersionPrefs.saveDownloadReqId(getApplicationContext(), 0);
            DownloadUtils.cancelDownload(getApplicationContext(), downloadId);
        }

        clearDownloadDir();
        // download_extra 1 means Wi-Fi only; any other value also allows mobile data.
        downloadPackages(clickType == 1);
    }

    private void handleDownloadCancel(Message message) {
        long downloadId = VersionPrefs.getDownloadReqId(getApplicationContext());
        OtaLog.logInfo("OTAService", "handleDownloadCancel downloadId=" + downloadId);
        // The id is cleared before cancelling so the progress handler stops reporting on it.
        VersionPrefs.saveDownloadReqId(getApplicationContext(), 0);
        DownloadUtils.cancelDownload(getApplicationContext(), downloadId);
    }

    private void handleDownloadFinished(Message message) {
        // Completion broadcasts are acted on only while some download id is stored; the status is
        // then looked up for the id carried by the broadcast.
        if (VersionPrefs.getDownloadReqId(getApplicationContext()) != 0) {
            long downloadId = (Long) message.obj;
            int status = DownloadUtils.getDownloadStatus(this, downloadId);
            OtaLog.logInfo("OTAService", "download " + downloadId + " is completed status = " + status);
            if (DownloadManager.STATUS_FAILED == status) {
                OtaLog.logInfo("OTAService", "download " + downloadId + " is completed with failure");
                // Progress -1 omits the progress key, and the status and reason tell the watch why
                // the download failed.
                updateDownloadStatus(-1,
                        status, DownloadUtils.getDownloadReason(this, downloadId), downloadId);
                handleDownloadFailure(downloadId);
            } else if (DownloadManager.STATUS_SUCCESSFUL == status) {
                OtaLog.logInfo("OTAService", "download " + downloadId + " is completed with success");
                // On success the watch first gets progress 100 with a running status, then a
                // second item with the success status, which also carries the downloaded file as
                // an asset.
                updateDownloadStatus(100, DownloadManager.STATUS_RUNNING,
                        DownloadUtils.getDownloadReason(this, downloadId), downloadId);
                updateDownloadStatus(-1,
                        status, DownloadUtils.getDownloadReason(this, downloadId), downloadId);
            } else {
                OtaLog.logInfo("OTAService", "download " + downloadId + " is completed with unknown status: " + status);
            }
        }
    }

    /**
     * Clears the id, removes the job from DownloadManager and empties the folder so that a retry
     * starts clean.
     */
    private void handleDownloadFailure(long downloadId) {
        OtaLog.logInfo("OTAService", "download " + downloadId + " is completed with failure");
        VersionPrefs.saveDownloadReqId(getApplicationContext(), 0);
        DownloadUtils.cancelDownload(this, downloadId);
        clearDownloadDir();
    }

    /**
     * Triggered through the download-table observer; it reports only while the stored download is
     * running.
     */
    private void updateDownloadProgress() {
        long downloadId = VersionPrefs.getDownloadReqId(getApplicationContext());
        if ((0 != downloadId)) {
            int status = DownloadUtils.getDownloadStatus(this, downloadId);
            if (DownloadManager.STATUS_RUNNING == status) {
                OtaLog.logInfo("OTAService", "handleUpdateDownloadProgress");
                NewVersionInfo newVersionInfo = VersionPrefs.loadNewVersionInfo(getApplicationContext());
                double totalSize;
                try {
                    // The total comes from the size string saved with the version info; a
                    // non-numeric value ends the update after logging.
                    totalSize = Double.valueOf(newVersionInfo.getPackageSize());
                } catch (Exception e) {
                    OtaLog.logError("OTAService", e);
                    return;
                }
                double currentInByte = DownloadUtils.getBytesSoFar(this, downloadId);
                int reason = DownloadUtils.getDownloadReason(this, downloadId);
                // Progress is the truncated percentage of bytes so far over the expected size, so
                // 18500000 of 37000000 bytes gives 50. A total of 0, or more bytes than expected,
                // skips the report.
                if ((totalSize > 0) && (currentInByte <= totalSize)) {
                    int progress = (int) ((currentInByte / totalSize) * 100);
                    OtaLog.logInfo("OTAService", "updateProgress, progress: " + progress + " currentInMb: "
                            + DownloadUtils.formatSize(currentInByte + ""));
                    updateDownloadStatus(progress, status, reason, downloadId);
                }
            }
        }
    }

    /**
     * Builds a download_info item in which -1 for progress, status or reason leaves that key out.
     */
    private void updateDownloadStatus(int progress, int status, int reason, Long downloadID) {
        PutDataMapRequest dataRequest = PutDataMapRequest.create("/ota/download_info");
        OtaLog.logInfo("OTAService", "updateDownloadStatus progress,status,reason,downloadID=(" + progress + "," + status + "," + reason + "," + downloadID + ")");
        if (-1 != progress) {
            dataRequest.getDataMap().putInt("DOWNLOAD_PROGRESS", progress);
        }

        if (-1 != status) {
            dataRequest.getDataMap().putInt("DOWNLOAD_STATUS", status);
        }

        if (-1 != reason) {
            dataRequest.getDataMap().putInt("DOWNLOAD_FAIL_REASON", reason);
        }

        // set the download package via ASSET
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            String filename = DownloadUtils.getLocalFilename(getApplicationContext(), downloadID);
            OtaLog.logInfo("OTAService", "LocalFilePath = " + filename);
            File file = new File(filename);
            ParcelFileDescriptor fd;
            try {
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                OtaLog.logInfo("OTAService", "SendFileToWatch not get ParcelFileDescriptor: " + e);
                VersionPrefs.saveDownloadReqId(getApplicationContext(), 0);
                return;
            }
            Asset asset = Asset.createFromFd(fd);
            dataRequest.getDataMap().putAsset("package", asset);
            VersionPrefs.saveDownloadReqId(getApplicationContext(), 0);
        }

        sendDataItem(dataRequest);
    }

    /**
     * Sends the stored version info to the watch as package_info. packageSize must parse as a
     * long, which holds on both paths: the server path stores it from a long, and local-file mode
     * stores "37000000".
     */
    private void sendPackageInfo() {
        OtaLog.logInfo("OTAService", "updatePacakgeInfo ");
        NewVersionInfo newVersionInfo = VersionPrefs.loadNewVersionInfo(getApplicationContext());
        PutDataMapRequest dataRequest = PutDataMapRequest.create("/ota/package_info");
        // Incremented before use, so with requestSeq at 1 the item carries random = 2.
        requestSeq++;
        dataRequest.getDataMap().putString("hw", newVersionInfo.getHw());
        dataRequest.getDataMap().putString("hwv", newVersionInfo.getHwVersion());
        dataRequest.getDataMap().putString("model", newVersionInfo.getModel());
        dataRequest.getDataMap().putString("swv", newVersionInfo.getSoftVersion());
        dataRequest.getDataMap().putString("sn", newVersionInfo.getGuid());
        dataRequest.getDataMap().putInt("full", newVersionInfo.getFull());
        dataRequest.getDataMap().putLong("reqTime", newVersionInfo.getReqTime());
        dataRequest.getDataMap().putString("versionType", newVersionInfo.getVersionType());
        dataRequest.getDataMap().putString("managerVersion", newVersionInfo.getManagerVersion());
        dataRequest.getDataMap().putString("ext1", newVersionInfo.getExt1());

        dataRequest.getDataMap().putInt("random", requestSeq);
        dataRequest.getDataMap().putString("packageUrl", newVersionInfo.getPackageUrl());
        dataRequest.getDataMap().putString("packageChangelog", newVersionInfo.getChangeLog());
        dataRequest.getDataMap().putLong("packageSize", Long.parseLong(newVersionInfo.getPackageSize()));
        dataRequest.getDataMap().putString("packageHash", newVersionInfo.getPackageMd5());
        dataRequest.getDataMap().putString("packageSwv", newVersionInfo.getPackageVersion());

        sendDataItem(dataRequest);
    }

    /**
     * Reports 0 with no connection, 1 when connected but not on Wi-Fi, and 2 on Wi-Fi.
     */
    private void sendNetworkStatus() {
        int networkStatus = 0;
        if (DownloadUtils.isNetworkConnected(getApplicationContext())) {
            if (DownloadUtils.isWifiConnected(getApplicationContext())) {
                networkStatus = 2;
            } else {
                networkStatus = 1;
            }
        }
        PutDataMapRequest dataRequest = PutDataMapRequest.create("/ota/network_info");
        dataRequest.getDataMap().putInt("NETWORK", networkStatus);

        sendDataItem(dataRequest);
    }

    /**
     * new Handler() binds the observer's callbacks to the main looper, where onCreate runs, and
     * the work itself is forwarded to the worker handler. Descendant URIs under my_downloads are
     * included.
     */
    private void registerDownloadObserver() {
        OtaLog.logInfo("OTAService", "registerDownloadObserver");
        if (downloadObserver == null) {
            downloadObserver = new DownloadObserver(new Handler());
        }
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads/"), true, downloadObserver);
    }

    /**
     * Nulling the field lets a later registerDownloadObserver create a fresh observer.
     */
    private void unregisterDownloadObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
    }

    private void clearDownloadDir() {
        DownloadUtils.deleteAllFiles(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
    }

    /**
     * Returns null when the package info cannot be read, and that null is then stored as
     * managerVersion.
     */
    private String getAppVersionName() {
        String verName = null;

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            verName = pi.versionName;
        } catch (Exception e) {
            Logger.logWarningWithThrowable("OTAService", "exception error", e);
        }

        return verName;
    }

    private void handleUpdateResponse(String response) {
        OtaLog.logInfo("OTAService", "onResponse = " + response);

        // Empty or unparseable responses stop here and leave the saved version info unchanged.
        if ((null == response) || response.equals("")) {
            return;
        }

        JSONObject respObj;
        try {
            respObj = new JSONObject(response);
        } catch (JSONException e) {
            Logger.logWarningWithThrowable("OTAService", "exception error", e);
            return;
        }

        // optInt returns 0 when code is missing, so such a response takes the success branch.
        int code = respObj.optInt("code");
        if (code == 0) { // success
            JSONArray dataArray = respObj.optJSONArray("data");
            // Only the first entry of data is used; a missing or empty array means no new version.
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject obj = dataArray.optJSONObject(0);
                OtaLog.logInfo("OTAService", "find new version ");
                String hw = obj.optString("hw");
                String hwVer = obj.optString("hwv");
                String model = obj.optString("model");
                String softVer = obj.optString("swv");
                String sn = obj.optString("sn");
                int full = obj.optInt("full");
                long reqTime = obj.optLong("reqTime");
                String versionType = obj.optString("versionType");
                String managerVer = obj.optString("managerVersion");
                String changelog = obj.optString("packageChangelog");
                String pkgSwv = obj.optString("packageSwv");
                String pkgUrl = obj.optString("packageUrl");
                // A missing packageSize reads as 0 and is saved as "0", which later makes
                // updateDownloadProgress skip every report.
                long pkgSize = obj.optLong("packageSize");
                String pkgHash = obj.optString("packageHash");
                NewVersionInfo newVersionInfo = new NewVersionInfo();
                newVersionInfo.setHw(hw);
                newVersionInfo.setHwVersion(hwVer);
                newVersionInfo.setModel(model);
                newVersionInfo.setSoftVersion(softVer);
                newVersionInfo.setGuid(sn);
                newVersionInfo.setFull(full);
                newVersionInfo.setReqTime(reqTime);
                newVersionInfo.setVersionType(versionType);
                newVersionInfo.setManagerVersion(managerVer);
                // ext1 is always saved as null, whatever the server sends.
                newVersionInfo.setExt1(null);
                newVersionInfo.setPackageVersion(pkgSwv);
                newVersionInfo.setChangeLog(changelog);
                newVersionInfo.setPackageUrl(pkgUrl);
                newVersionInfo.setPackageSize(String.valueOf(pkgSize));
                newVersionInfo.setPackageMd5(pkgHash);
                OtaLog.logInfo("OTAService", "info = " + newVersionInfo);
                VersionPrefs.saveNewVersionInfo(getApplicationContext(), newVersionInfo);
                sendPackageInfo();
            } else {
                OtaLog.logInfo("OTAService", "there is no new version");
            }
        } else {
            OtaLog.logInfo("OTAService", "err = " + respObj.optString("err"));
        }
    }

    /**
     * Watches the DownloadManager table registered in registerDownloadObserver and turns each
     * change into the worker handler's progress message.
     */
    public class DownloadObserver extends ContentObserver {
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Removing any queued 105 before sending a new one collapses a burst of change
            // notifications into at most one pending progress tick.
            handler.removeMessages(105);
            handler.sendEmptyMessage(105);
        }
    }

    /**
     * Debug action test1 runs the same update check as a watch request, without storing new watch
     * info.
     */
    private void runDebugAction1() {
        DownloadUtils.checkUpdate(this);
    }

    /**
     * Debug action test2 downloads the stored package with mobile data allowed, without cancelling
     * an earlier download or clearing the folder.
     */
    private void runDebugAction() {
        downloadPackages(false);
    }
}
