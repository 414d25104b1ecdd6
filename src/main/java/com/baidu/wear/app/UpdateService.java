/*
 * A started service that mirrors a client-update download in an ongoing notification. onCreate
 * builds the notification, registers downloadReceiver for progress, status and merge broadcasts,
 * and posts a 0% notice; onDestroy unregisters the receiver. The receiver stores the latest
 * percentage in progress and redraws the notification only for downloads whose source key contains
 * this package name. A finished download cancels the notification and stops the service; a failed
 * one shows a failure notice and stops the service, leaving that notice posted.
 */
package com.baidu.wear.app;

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
import com.baidu.wear.common.util.DataItemResult;

public class UpdateService extends Service {

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Every notify and cancel uses this one id, so each update replaces the same notification
	 * entry.
	 */
	private int notificationId = 0;
	/**
	 * Shared between the receiver and the notification updates, so a failure notice shows the last
	 * percentage received.
	 */
	private int progress = 0;
	private IntentFilter intentFilter = new IntentFilter();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setupNotification();
		intentFilter.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE");
		intentFilter.addAction("com.baidu.clientupdate.download.STATUS_CHANGE");
		intentFilter.addAction("com.baidu.clientupdate.download.STATUS_MERGE");
		// Registered here and unregistered in onDestroy, so broadcasts are handled only while the
		// service exists.
		registerReceiver(downloadReceiver, intentFilter);
		updateProgressNotification("开始下载", progress);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}

	private void setupNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.a(System.currentTimeMillis()).a(createContentIntent(0)).c(0).b(false).a(android.R.drawable.stat_sys_download);
	}

	public PendingIntent createContentIntent(int flags) {
		// Null when the package has no launchable activity; the method then returns null instead
		// of a PendingIntent.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent == null) {
			return null;
		}
		PendingIntent pending = PendingIntent.getActivity(this, 1, intent, flags);
		return pending;
	}

	@SuppressWarnings("deprecation")
	private void updateProgressNotification(String status, int progress) {
		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.update_custom_progress);
		remoteView.setImageViewResource(R.id.custom_progress_icon, R.drawable.ic_launcher);
		remoteView.setTextViewText(R.id.custom_progress_title, this.getResources().getString(R.string.app_name) + ":" + status);
		remoteView.setTextViewText(R.id.custom_progress_percent, progress + "%");
		// At 100 or more the bar is hidden and only the percent text stays; for example 42 shows a
		// bar with max 100 at position 42 and the text "42%".
		if (progress >= 100) {
			remoteView.setProgressBar(R.id.custom_progressbar, 0, 0, false);
			remoteView.setViewVisibility(R.id.custom_progressbar, View.GONE);
		} else {
			remoteView.setProgressBar(R.id.custom_progressbar, 100, progress, false);
			remoteView.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
		}
		notificationBuilder.a(remoteView).a(createContentIntent(0)).d(status);
		Notification notification = notificationBuilder.b();
		// Sets the custom RemoteViews as the built notification's content view directly, through
		// the deprecated field the SuppressWarnings covers.
		notification.contentView = remoteView;
		notificationManager.notify(notificationId, notification);
	}

	private Download getDownload(Intent intent) {
		Object extra;
		try {
			// A runtime exception while reading the extra yields null, and the instanceof check
			// also returns null for a missing extra or one of another type.
			extra = intent.getSerializableExtra("download");
		} catch (RuntimeException e) {
			return null;
		}
		return extra instanceof Download ? (Download) extra : null;
	}

	private boolean isOwnDownload(Download download) {
		// A download counts as this app's only when its source key contains the package name.
		return download != null && download.mSourceKey != null && download.mSourceKey.contains(getPackageName());
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(intent.getAction())) {
				// The field is updated from every progress broadcast, before the ownership check,
				// while the notification is redrawn only for this app's download.
				progress = intent.getIntExtra("progress", 0);
				DataItemResult.log("UpdateService", "progress :" + progress);
				Download download = getDownload(intent);
				if (isOwnDownload(download)) {
					updateProgressNotification("下载中", progress);
				}
			} else if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(intent.getAction())) {
				Download download = getDownload(intent);
				if (download == null) {
					return;
				}
				DataItemResult.log("UpdateService", "download: " + download.toString());
				DataItemResult.log("UpdateService", "download state: " + download.getState());
				// Only FINISH and FAILED change the notification; on FINISH progress is forced to
				// 100 before the ownership check.
				if (DownloadState.FINISH == download.getState()) {
					progress = 100;
					if (isOwnDownload(download)) {
						updateProgressNotification("下载完成", progress);
						// Cancelled right after the completion update, so the finished notice is
						// removed and the service then stops.
						notificationManager.cancel(notificationId);
						stopSelf();
					}
				} else if (DownloadState.DOWNLOADING == download.getState()) {
					if (isOwnDownload(download)) {
					}
				} else if (DownloadState.PAUSE == download.getState()) {
					if (isOwnDownload(download)) {
					}
				} else if (DownloadState.CANCEL == download.getState()) {
				} else if (DownloadState.FAILED == download.getState()) {
					if (isOwnDownload(download)) {
						// The failure notice is not cancelled, so it stays posted after the
						// service stops.
						updateProgressNotification("下载失败", progress);
						stopSelf();
					}
				}
			} else if ("com.baidu.clientupdate.download.STATUS_MERGE".equals(intent.getAction())) {
				DataItemResult.log("UpdateService", "STATUS_MERGE>>>  ");
				Download download = getDownload(intent);
			}
		}
	};

}
