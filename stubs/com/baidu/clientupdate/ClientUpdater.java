package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * STAND-IN for the client-update SDK (not served): checkUpdate asks the update server named by the
 * "clientupdate_url" preference (GET with date, type, product, channel, versioncode, versionname)
 * and reads {"status","vercode","vername","changelog","download_url","patch_url"}; download saves
 * the named file in the app's files and broadcasts com.baidu.clientupdate.download.PROGRESS_CHANGE
 * ("progress", "download") and STATUS_CHANGE ("download", "state"). Errors carry "msgId": 2 when
 * the server can't be reached, 3 when it answers with an error.
 */
public class ClientUpdater {
    private static ClientUpdater instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String date = "";
    private String type = "";
    private String productName = "";
    private String channelId = "";
    private String versionCode = "";
    private String versionName = "";

    private ClientUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUpdater(context);
        }
        return instance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void checkUpdate(final ClientUpdateListener listener) {
        final String url = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("clientupdate_url", "http://clientupdate.example/update")).buildUpon()
                .appendQueryParameter("date", date).appendQueryParameter("type", type)
                .appendQueryParameter("product", productName).appendQueryParameter("channel", channelId)
                .appendQueryParameter("versioncode", versionCode).appendQueryParameter("versionname", versionName)
                .build().toString();
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        final JSONObject error = new JSONObject().put("msgId", 3).put("code", code);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(error);
                            }
                        });
                        return;
                    }
                    final JSONObject json = new JSONObject(read(connection.getInputStream()));
                    final ClientUpdateInfo info = new ClientUpdateInfo();
                    info.mStatus = json.optString("status");
                    info.mVercode = json.optString("vercode");
                    info.mVername = json.optString("vername");
                    info.mChangelog = json.optString("changelog");
                    info.mDownurl = json.optString("download_url");
                    info.mPatchDownUrl = json.optString("patch_url");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFetched(json);
                            listener.onCompleted(info, new RecommandAppInfo(), new AppSearchInfo());
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject error = new JSONObject();
                            try {
                                error.put("msgId", e instanceof java.io.IOException ? 2 : 3);
                                error.put("message", String.valueOf(e));
                            } catch (Exception ignored) {
                                // a plain string always fits
                            }
                            // the server not reached is an error; its answer not understood, an exception
                            if (e instanceof java.io.IOException) {
                                listener.onError(error);
                            } else {
                                listener.onException(error);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /** Downloads the update the info names (the patch when there is one). */
    public void download(ClientUpdateInfo info, RecommandAppInfo recommandApp, AppSearchInfo searchInfo) {
        final Download download = new Download();
        download.mSourceKey = TextUtils.isEmpty(info.mPatchDownUrl) ? info.mDownurl : info.mPatchDownUrl;
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(download.mSourceKey).openConnection();
                    int length = connection.getContentLength();
                    File file = new File(context.getFilesDir(), Uri.parse(download.mSourceKey).getLastPathSegment());
                    download.mSavedPath = file.getPath();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int progress = -1;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // one broadcast per percent, not per chunk
                        if (length > 0 && (int) (done * 100 / length) != progress) {
                            progress = (int) (done * 100 / length);
                            context.sendBroadcast(new Intent("com.baidu.clientupdate.download.PROGRESS_CHANGE")
                                    .putExtra("progress", progress).putExtra("download", download));
                        }
                    }
                    out.close();
                    in.close();
                    download.state = DownloadState.FINISH;
                } catch (Exception e) {
                    download.state = DownloadState.FAILED;
                }
                context.sendBroadcast(new Intent("com.baidu.clientupdate.download.STATUS_CHANGE")
                        .putExtra("download", download).putExtra("state", download.getState()));
            }
        }.start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
