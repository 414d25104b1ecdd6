package com.baidu.wear.ows;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.clientupdate.ClientUpdateListener;
import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.wear.api.UpdateInfoCallback;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The wearable service app (the host the app talks to the watch through): whether it is
 * installed, and its updates, asked of the update server as product "ows" with its installed
 * version.
 */
public class UpdateDownloader {
    public static final String OWS_PACKAGE = "org.norreria.wear.ows";

    public static boolean isOwsInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(OWS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Saved watches are only of use while the service app is there. */
    public static boolean isReady(Context context) {
        return isOwsInstalled(context);
    }

    /** A watch is saved and the service app that reaches it is there. */
    public static boolean isDeviceBound(Context context) {
        return isReady(context) && context.getSharedPreferences("device", Context.MODE_PRIVATE)
                .getString("selected_device_name", null) != null;
    }

    public static void checkUpdate(Context context, ClientUpdateListener listener) {
        fetchUpdateInfo(context, listener);
    }

    public static void fetchUpdateInfo(Context context, ClientUpdateListener listener) {
        ClientUpdater updater = ClientUpdater.getInstance(context);
        updater.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        updater.setType("0");
        updater.setProductName("ows");
        updater.setChannelId("");
        OwsVersionInfo installed = OwsVersionInfo.getInstance(context);
        updater.setVersionCode(String.valueOf(installed.versionCode));
        updater.setVersionName(installed.version);
        updater.checkUpdate(listener);
    }

    /**
     * The same check, told as update info, or an error with the server's or the network's cause.
     * An offered version (status 1) is downloaded; its progress and state are broadcast.
     */
    public static void fetchUpdateInfo(final Context context, final UpdateInfoCallback callback) {
        fetchUpdateInfo(context, new ClientUpdateListener() {
            @Override
            public void onFetched(JSONObject json) {
            }

            @Override
            public void onException(JSONObject json) {
                callback.onError(json);
            }

            @Override
            public void onCompleted(ClientUpdateInfo info, RecommandAppInfo recommandApps, AppSearchInfo searchInfo) {
                callback.onUpdateInfo(info);
                if (info != null && "1".equals(info.mStatus)) {
                    startDownload(context, info);
                }
            }

            @Override
            public void onError(JSONObject json) {
                callback.onError(json);
            }
        });
    }

    public static void startDownload(Context context, ClientUpdateInfo info) {
        ClientUpdater.getInstance(context).download(info, null, null);
    }
}
