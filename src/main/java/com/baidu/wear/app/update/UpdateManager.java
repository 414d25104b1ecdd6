/*
 * Checks for new versions of this app and of the ows package, stores the two results as boolean
 * flags in default shared preferences, and posts one notification summarising them. checkUpdate
 * runs the two checks in sequence. The app result is saved, then the ows check starts from its
 * callback, and only after that result is saved does showUpdateNotification read both flags. Each
 * check reports false on error or exception, so a failed check clears its flag. setAlarm schedules
 * the daily broadcast whose action UpdateReceiver handles, and the notification opens
 * SettingsActivity.
 */
package com.baidu.wear.app.update;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.clientupdate.ClientUpdateListener;
import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.wear.ows.UpdateDownloader;
import com.baidu.wear.app.R;
import com.baidu.wear.app.SettingsActivity;
import com.baidu.wear.app.WearApplication;
import com.baidu.wear.common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Reads the flag last written by setOwsUpdateState; it is false until a check has stored one.
	 */
	public static boolean isOwsNeedUpdate(Context context) {
		boolean needUpdateOws = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean("update_ows",
						false);
		Logger.logDebug("UpdateManager", "isOwsNeedUpdate:" + needUpdateOws);
		return needUpdateOws;
	}

	public static boolean isManagerNeedUpdate(Context context) {
		boolean needUpdateManager = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"update_manager", false);
		Logger.logDebug("UpdateManager", "isManagerNeedUpdate:"
				+ needUpdateManager);
		return needUpdateManager;
	}

	/**
	 * commit updates the preferences before returning, so showUpdateNotification reads the new
	 * value later in the same callback chain.
	 */
	public static void setOwsUpdateState(Context context, boolean needUpdate) {
		Logger.logDebug("UpdateManager", "setOwsUpdateState needUpdate:"
				+ needUpdate);
		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putBoolean("update_ows", needUpdate).commit();
	}

	public static void setManagerUpdateState(Context context, boolean needUpdate) {
		Logger.logDebug("UpdateManager", "setManagerUpdateState needUpdate:"
				+ needUpdate);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("update_manager", needUpdate).commit();
	}

	/**
	 * Schedules a broadcast that repeats daily at 21:00 local time, starting at the next 21:00. The
	 * PendingIntent uses request code 3 with FLAG_UPDATE_CURRENT, so calling this again replaces
	 * the existing alarm instead of adding a second one.
	 */
	public static void setAlarm(Context context) {
		Logger.logDebug("UpdateManager", "setAlarm");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 21);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// If 21:00 today has already passed, the first alarm moves to tomorrow. For example, a
		// call at 22:15 first fires at 21:00 the next day.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				createAlarmIntent(context, 3));
	}

	/**
	 * where serves as both the request code and the update_option extra; with FLAG_UPDATE_CURRENT,
	 * a matching intent with the same code reuses the PendingIntent and takes the new extra.
	 */
	private static PendingIntent createAlarmIntent(Context context, int where) {
		Intent intent = new Intent("com.baidu.wear.app.UPDATE_NOTIFICATION_ALARM");
		intent.putExtra("update_option", where);
		return PendingIntent.getBroadcast(context, where, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Selects the text and icon in notifyNewVersion; showUpdateNotification picks the value from
	 * the two stored flags.
	 */
	public enum UpdateType {
		MANAGER_OWS_UPDATE, MANAGER_UPDATE, OWS_UPDATE
	}

	public static void notifyNewVersion(Context context, UpdateType type) {
		Logger.logDebug("UpdateManager", "notifyNewVersion type:" + type);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);


		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		// The defaults set the launcher icon and the app name as title. The title is then replaced
		// with the update title, and the switch below may change the icon again.
		applyNotificationDefaults(context, builder).setOngoing(false)
				.setContentIntent(createSettingsIntent(context, 0))
				.setContentTitle(context.getResources().getString(R.string.notification_update_title))
				.setAutoCancel(true);
		// The action button uses a transparent colour as its icon and the same settings intent as
		// a tap on the body.
		builder.addAction
				(android.R.color.transparent, context.getResources().getString(R.string.notification_update_btn_now), createSettingsIntent(context, 0));

		switch (type) {
		case MANAGER_OWS_UPDATE:
			builder.setContentText(context.getResources().getString(
					R.string.notification_update_ows_manager));
			builder.setSmallIcon(R.drawable.ic_launcher);
			break;
		case MANAGER_UPDATE:
			builder.setContentText(context.getResources().getString(
					R.string.notification_update_manager));
			builder.setSmallIcon(R.drawable.ic_launcher);
			break;
		case OWS_UPDATE:
			builder.setContentText(context.getResources().getString(
					R.string.notification_update_ows));
			builder.setSmallIcon(R.drawable.ows_ic_launcher);
			break;
		default:
			break;
		}

		Notification updateNotify = builder.build();
		// A fixed id, so each new update notification replaces the previous one and cancelNotify
		// can remove it.
		manager.notify(95156, updateNotify);
	}

	private static NotificationCompat.Builder applyNotificationDefaults(Context context, NotificationCompat.Builder builder) {
		return builder
				.setWhen(System.currentTimeMillis())
				.setPriority(0)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getResources().getString(R.string.app_name));
	}

	public static void cancelNotify(Context context) {
		Logger.logDebug("UpdateManager", "cancelnotify");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(95156);
	}

	/**
	 * The content intent and the action both use request code 0, so they share one PendingIntent;
	 * the scrollToBottom extra is delivered to SettingsActivity.
	 */
	private static PendingIntent createSettingsIntent(Context context, int where) {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.putExtra("scrollToBottom", true);
		return PendingIntent.getActivity(context, where, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	//升级总入口
	public static void checkUpdate(final Context context) {
		// Nesting the ows check inside the app check's callback fixes the order, so both flags are
		// saved before the notification is chosen.
		Logger.logDebug("UpdateManager", "checkUpdate");
		checkManagerUpdate(context, new UpdateCallback() {

			@Override
			public void onStateChanged(boolean needUpdate) {
				setManagerUpdateState(context, needUpdate);
				checkOwsUpdate(context, new UpdateCallback() {

					@Override
					public void onStateChanged(boolean needUpdate) {
						setOwsUpdateState(context, needUpdate);
						showUpdateNotification(context);
					}
				});
			}
		});

	}

	/**
	 * Both flags true gives the combined notice. When neither is set, nothing is posted and any
	 * earlier notification is left as it is.
	 */
	private static void showUpdateNotification(Context context) {
		boolean managerNeedUpdate = isManagerNeedUpdate(context);
		boolean owsNeedUpdate = isOwsNeedUpdate(context);
		if (managerNeedUpdate && owsNeedUpdate) {
			UpdateManager.notifyNewVersion(context,
					UpdateManager.UpdateType.MANAGER_OWS_UPDATE);
		} else if (managerNeedUpdate) {
			UpdateManager.notifyNewVersion(context,
					UpdateManager.UpdateType.MANAGER_UPDATE);
		} else if (owsNeedUpdate) {
			UpdateManager.notifyNewVersion(context,
					UpdateManager.UpdateType.OWS_UPDATE);
		}
	}

	/**
	 * onException and onError report false, onCompleted reports true only for mStatus 1, and
	 * onFetched reports nothing; callback may be null.
	 */
	public static void checkOwsUpdate(final Context context,
			final UpdateCallback callback) {
		ClientUpdateListener listener = new ClientUpdateListener() {
			@Override
			public void onFetched(JSONObject errJson) {
				Logger.logDebug("UpdateManager", "onFetched");
			}

			@Override
			public void onException(JSONObject errJson) {
				if (callback != null) {
					callback.onStateChanged(false);
				}
			}

			@Override
			public void onCompleted(ClientUpdateInfo serverVersion,
					RecommandAppInfo recommandApps, AppSearchInfo searchInfo) {
				Logger.logDebug("UpdateManager", "ows callback:" + serverVersion.toString());
				boolean needUpdate = false;
				// For example, mStatus "1" gives true, while "0" or an empty status gives false.
				if (!TextUtils.isEmpty(serverVersion.mStatus) && Integer.valueOf(serverVersion.mStatus) == 1) {
					needUpdate = true;
				}

				if(callback != null) {
					callback.onStateChanged(needUpdate);
				}
			}

			@Override
			public void onError(JSONObject errJson) {
				if (callback != null) {
					callback.onStateChanged(false);
				}
			}
		};
		UpdateDownloader.fetchUpdateInfo(context, listener);
	}

	/**
	 * 用于检测DuWear是否需要升级
	 */
	public static void checkManagerUpdate(final Context context,
			final UpdateCallback callback) {
		// The shared ClientUpdater gets the date, type, product name, channel and this app's
		// installed version before checkUpdate is called.
		ClientUpdater updater = ClientUpdater.getInstance(context);
		// 设置日期
		updater.setDate(getCurrentDate());
		updater.setType("0");
		// 设置产品名
		updater.setProductName("duwear");
		// 设置渠道id
		Logger.logDebug("UpdateManager", "ChannelId: " + WearApplication.getChannel());
		updater.setChannelId(WearApplication.getChannel());

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			Logger.logDebug("UpdateManager", "DuWear versionCode:" + packageInfo.versionCode
					+ ", versionName:" + packageInfo.versionName);
			// versionCode is sent as a string. If the package lookup fails, both version fields
			// stay unset and the check still runs.
			updater.setVersionCode(packageInfo.versionCode + "");
			updater.setVersionName(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ClientUpdateListener listener = new ClientUpdateListener() {
			@Override
			public void onFetched(JSONObject errJson) {
				Logger.logDebug("UpdateManager", "onFetched");
			}
			@Override
			public void onException(JSONObject errJson) {
				Logger.logDebug("UpdateManager", "onException");
				if (callback != null) {
					callback.onStateChanged(false);
				}
			}

			@Override
			public void onCompleted(ClientUpdateInfo serverVersion,
					RecommandAppInfo recommandApps, AppSearchInfo searchInfo) {
				Logger.logDebug("UpdateManager", "manager callback:" + serverVersion.toString());
				boolean needUpdate = false;
				// Same rule as the ows check: only mStatus 1 means an update is needed.
				if (!TextUtils.isEmpty(serverVersion.mStatus) && Integer.valueOf(serverVersion.mStatus) == 1) {
					needUpdate = true;
				}
				if (callback != null) {
					callback.onStateChanged(needUpdate);
				}
			}

			@Override
			public void onError(JSONObject errJson) {
				Logger.logDebug("UpdateManager", "onError");
				if (callback != null) {
					callback.onStateChanged(false);
				}
			}

		};
		updater.checkUpdate(listener);
	}

	
	/**
	 * Formats today as yyyy-MM-dd in the default time zone for setDate.
	 */
	private static String getCurrentDate() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = formatter.format(date);
		return dateStr;
	}
}
