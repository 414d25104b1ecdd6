/*
 * Shows a custom progress notification for an update download, driven by broadcasts from the
 * client update library. onCreate builds the notification template and registers progressReceiver
 * for the progress, status and merge actions. onStartCommand posts the starting state. The
 * receiver updates the same notification id and stops the service on finish or failure. Only
 * downloads whose mSourceKey contains this app's package name change the notification, and
 * onDestroy unregisters the receiver.
 */
package com.baidu.wear.app.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.wear.app.R;
import com.baidu.wear.common.util.Logger;

public class UpdateService extends Service {

    private NotificationManager notificationManager;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * Every notify and the cancel use id 0, so the notification is replaced in place.
     */
    private int notificationId = 0;

    /**
     * The last percent seen, shared by the receiver and onStartCommand; it is set from any
     * package's progress broadcast, not just this app's.
     */
    private int progress = 0;

    private IntentFilter filter = new IntentFilter();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNotification();
        // 注册更新进度的广播
        filter.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE");
        filter.addAction("com.baidu.clientupdate.download.STATUS_CHANGE");
        filter.addAction("com.baidu.clientupdate.download.STATUS_MERGE");
        registerReceiver(progressReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posts the current progress, which is 0 on a fresh service but keeps the last value if
        // the service is started again while running.
        updateNotification("开始下载", progress);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // service.
        unregisterReceiver(progressReceiver);
    }

    /**
     * 下载进度与状态的广播接收器
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(intent.getAction())) {
                progress = intent.getIntExtra("progress", 0);
                Logger.logDebug("UpdateService", "progress :" + progress);
                Download download = (Download) intent.getSerializableExtra("download");
                // An mSourceKey that contains this package name is what marks a download as this
                // app's.
                if (download.mSourceKey.contains(getPackageName())) {
                    updateNotification("下载中", progress);
                }
            }
            // 根据不同的状态重新设置进度通知栏的状态
            if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(intent.getAction())) {
                Download download = (Download) intent.getSerializableExtra("download");
                Logger.logDebug("UpdateService", "download: "
                        + download.toString());
                Logger.logDebug("UpdateService", "download state: "
                        + download.getState());
                // FINISH sets 100, so updateNotification would hide the bar, but the notification
                // is cancelled right after and the service stops.
                if (DownloadState.FINISH == download.getState()) {
                    progress = 100;
                    if (download.mSourceKey.contains(getPackageName())) {
                        updateNotification("下载完成", progress);
                        notificationManager.cancel(notificationId);
                        stopSelf();
                    }
                } else if (DownloadState.DOWNLOADING == download.getState()) {
                    if (download.mSourceKey.contains(getPackageName())) {

                    }
                } else if (DownloadState.PAUSE == download.getState()) {
                    if (download.mSourceKey.contains(getPackageName())) {

                    }
                } else if (DownloadState.CANCEL == download.getState()) {

                } else if (DownloadState.FAILED == download.getState()) {
                    // FAILED leaves the notification up with the failure title and the last
                    // percent, then stops the service, so onDestroy unregisters the receiver.
                    if (download.mSourceKey.contains(getPackageName())) {
                        updateNotification("下载失败", progress);
                        stopSelf();
                    }
                }
            }
            if ("com.baidu.clientupdate.download.STATUS_MERGE".equals(intent.getAction())) {
                Logger.logDebug("UpdateService", "STATUS_MERGE>>>  ");
            }
        }

    };

    /**
     * 初始化notification
     */
    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setContentIntent(createPendingIntent(0)).setPriority(0).setOngoing(false)
                .setSmallIcon(android.R.drawable.stat_sys_download);
    }

    /**
     * Opens this app's launch screen with request code 1, and `type` is passed as the
     * PendingIntent flags. Callers pass 0.
     */
    public PendingIntent createPendingIntent(int type) {
        // Returns null when the package has no launch intent, and the builder then gets a null
        // content intent.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            return null;
        }
        return PendingIntent.getActivity(this, 1, intent, type);
    }

    /**
     * 更新通知栏的进度等状态
     *
     * @param status   状态
     * @param progress 进度
     */
    private void updateNotification(String status, int progress) {
        String packageName = getPackageName();
        RemoteViews contentView = new RemoteViews(packageName,
                R.layout.update_custom_progress);
        contentView.setImageViewResource(R.id.custom_progress_icon,
                R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.custom_progress_title, getResources()
                .getString(R.string.app_name) + ":" + status);
        contentView.setTextViewText(R.id.custom_progress_percent, progress + "%");
        // At 100 or more, the bar is hidden and only the percent text shows. Below that it is a
        // determinate bar out of 100; for example, 42 draws the bar at 42 of 100 with the text
        // 42%.
        if (progress >= 100) {
            contentView.setProgressBar(R.id.custom_progressbar, 0, 0, false);
            contentView.setViewVisibility(R.id.custom_progressbar, View.GONE);
        } else {
            contentView.setProgressBar(R.id.custom_progressbar, 100, progress, false);
            contentView.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
        }
        // The ticker shows the status text, and the content intent is rebuilt on every update.
        notificationBuilder.setContent(contentView).setContentIntent(createPendingIntent(0)).setTicker(status);
        Notification notification = notificationBuilder.build();
        // The custom layout is also assigned on the built Notification, so it is the view posted.
        notification.contentView = contentView;
        notificationManager.notify(notificationId, notification);
    }

}
