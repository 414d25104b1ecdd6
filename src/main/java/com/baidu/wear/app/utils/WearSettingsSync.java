/*
 * Keeps watch-side settings in step with one connected peer node and reports what that peer
 * publishes back. init() loads saved doze and privacy values, starts a background handler thread
 * and looks up connected nodes. The first node found goes through onPeerConnected, which queues
 * settings writes, asks for time updates, reads the peer's home info, schedules a periodic
 * time-sync alarm and publishes the manager version. Outgoing writes and RPCs are all queued as
 * messages to SyncHandler, which drops them while peerNode is null. Incoming data items and RPCs
 * update doze flags, the cached shape and its listeners, or answer with the current time.
 */
package com.baidu.wear.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.packagemanager.PackageUpdateService;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.Node;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.NodeApi;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * One object serves as data, message and node listener, so every callback path shares peerNode,
 * the doze fields and the single handler.
 */
public class WearSettingsSync implements DataChangeListener,
		MessageHandler, NodeApi.NodeListener {
	/**
	 * Called only when the shape read from the peer's home info differs from the cached value.
	 */
	public interface ShapeListener {
		void onShapeChanged(boolean circular);
	}

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Read on the handler thread and written from node callbacks; while it is null, SyncHandler
	 * discards every queued command.
	 */
	private volatile Node peerNode;
	/**
	 * Null until init() runs, so postCommand, requestTimeUpdate and the send methods must not be
	 * called before it.
	 */
	private Handler handler;
	private AlarmManager alarmManager;
	private volatile boolean disableDoze;
	/**
	 * When true, the stored doze value came from an explicit source, and later non-explicit
	 * requests cannot replace it.
	 */
	private volatile boolean disableDozeExplicit;
	private volatile int peekPrivacyMode;
	/**
	 * Starts true, matching the default used when the home item lacks IS_CIRCULAR, so a missing
	 * key fires no listener on the first read.
	 */
	private boolean circular = true;
	/**
	 * Copy-on-write lets listeners be added or removed while the notify loop in
	 * updateHomeInfoFromDataItem iterates on another thread.
	 */
	private final List<ShapeListener> listeners = new CopyOnWriteArrayList<>();

	private static volatile WearSettingsSync instance;

	public static WearSettingsSync getInstance() {
		return getInstance(null);
	}

	/**
	 * Double-checked creation: a null context only returns the existing instance, or null if none
	 * was ever made. The new instance is not initialized here; callers still need init().
	 */
	public static WearSettingsSync getInstance(Context context) {
		if (instance == null) {
			synchronized (WearSettingsSync.class) {
				if (context != null && instance == null) {
					instance = new WearSettingsSync(context);
				}
			}
		}

		return instance;
	}

	public boolean isCircular() {
		return circular;
	}

	/**
	 * Stores the context only; prefs, handler and alarmManager stay null until init().
	 */
	public WearSettingsSync(Context context) {
		this.context = context;
	}

	private static final String TAG = "Clockwork.Settings";
	private static final int MSG_UPDATE_TIME = 0;
	private static final int MSG_WRITE_SETTINGS = 1;
	private static final int MSG_UPDATE_ALWAYS_ON = 2;
	private static final int MSG_UPDATE_WRIST_GESTURES_ENABLED = 3;

	private static final long SYNC_PERIOD_MS = AlarmManager.INTERVAL_HALF_DAY;

	/**
	 * Request code and flags are both 0, so every call yields a matching PendingIntent and a later
	 * schedule replaces the earlier alarm rather than adding one.
	 */
	private PendingIntent createTimeSyncIntent() {
		Intent intent = new Intent(context, SettingsChangeReceiver.class)
				.setAction("com.baidu.wear.app.TIME_SYNC");
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	private void schedulePeriodicTimeSync() {
		Logger.logDebug(TAG, "initializePeriodicTimeSync");

		// ELAPSED_REALTIME does not wake the device; the first sync fires one full period (half a
		// day) after scheduling.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + SYNC_PERIOD_MS, SYNC_PERIOD_MS,
				createTimeSyncIntent());
	}

	/**
	 * Returns true whenever the getDataItem call completes without either exception, whatever item
	 * it returns; only those two exceptions give false.
	 */
	public static boolean isSettingsSyncComplete(WearableManager manager) {
		try {
			Logger.logDebug(TAG, "isSettingsSyncComplete dataItem:"
					+ manager.getDataManager().getDataItem(SettingsPaths.syncCompletedPath));
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (WearableException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reuses the peer's request map, so any other keys in it are sent back too; the command
	 * becomes 2 and the reply goes out through the handler thread as an RPC.
	 */
	private void sendTimeUpdate(DataMap data) {
		Logger.logDebug(TAG, "sending time update to " + System.currentTimeMillis());

		data.putInt("settings.COMMAND", 2);
		data.putLong("settings.COMPANION_TIME", System.currentTimeMillis());
		data.putString("settings.TIME_ZONE", TimeZone
				.getDefault().getID());
		Message msg = handler.obtainMessage(MSG_WRITE_SETTINGS);
		msg.setData(data.toBundle());
		msg.sendToTarget();
	}

	/**
	 * Writes both memory and preferences so init() restores the same pair after a restart.
	 */
	private void saveDozeSettings(boolean disableDoze, boolean disableDozeExplicit) {
		this.disableDoze = disableDoze;
		this.disableDozeExplicit = disableDozeExplicit;

		prefs.edit().putBoolean("settings.disable_doze", disableDoze).apply();
		prefs.edit().putBoolean("settings.disable_doze_explicit", disableDozeExplicit)
				.apply();
	}

	@Override
	public void onPeerConnected(Node node) {
		Logger.logDebug(TAG, "onPeerConnected node: " + node);
		// Set before posting so the queued messages find a peer when SyncHandler runs them; the
		// two commands run in posting order.
		this.peerNode = node;
		this.postCommand(MSG_UPDATE_TIME);
		this.postCommand(MSG_UPDATE_ALWAYS_ON);
		this.requestTimeUpdate();

		this.fetchHomeInfo();

		this.schedulePeriodicTimeSync();

		try {
			sendManagerVersion(
					context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode,
					context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Publishes the version on managerPath; the callback only logs and does not inspect the
	 * result.
	 */
	public void sendManagerVersion(int versionCode, String versionName) {
		PutDataMapRequest dataMapRequest = PutDataMapRequest
				.create(SettingsPaths.managerPath);
		DataMap config = dataMapRequest.getDataMap();
		config.putInt("MANAGER_VERSION_CODE", versionCode); 
		config.putString("MANAGER_VERSION_NAME", versionName);
		WearableManager
				.getInstance(context)
				.getDataManager().putDataItem(dataMapRequest.asPutDataRequest(),
						new DataResultCallback<DataItem>() {
							@Override
							public void onResult(ResultSupplier<DataItem> resultSupplier) {
								Logger.logDebug("SettingsDataItemWriter",
										"onComplete writting home info");
							}
						});
	}

	@Override
	public void onPeerDisconnected(Node node) {
	}

	/**
	 * An explicit value is always saved; a non-explicit one only when no explicit value is stored.
	 * Example: after (true, true), a call with (false, false) is ignored, while (false, true)
	 * replaces it.
	 */
	public void setDisableDoze(boolean disableDoze, boolean disableDozeExplicit) {
		Logger.logDebug(TAG, "setDisableDoze: " + disableDoze + " "
				+ disableDozeExplicit);
		if (disableDozeExplicit || !this.disableDozeExplicit) {
			saveDozeSettings(disableDoze, disableDozeExplicit);
			this.postCommand(MSG_UPDATE_ALWAYS_ON);
		}
	}

	/**
	 * Must run once before other use; returns this so it can be chained after
	 * getInstance(context).
	 */
	public WearSettingsSync init() {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.disableDoze = prefs.getBoolean("settings.disable_doze", false);
		this.disableDozeExplicit = prefs.getBoolean(
				"settings.disable_doze_explicit", false);
		this.peekPrivacyMode = prefs.getInt("settings.peek_privacy_mode",
				SettingsPaths.modeDefault);

		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		this.handler = new SyncHandler(thread.getLooper());
		this.alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The node lookup runs off the main thread; onPeerConnected then runs from onPostExecute.
		new NodeCheckTask().execute();
		return this;
	}

	public void addListener(ShapeListener listener) {
		listeners.add(listener);
	};

	public void removeListener(ShapeListener listener) {
		listeners.remove(listener);
	};

	/**
	 * A missing IS_CIRCULAR counts as circular, and listeners hear only real changes. A missing
	 * minimum version is stored as -1.
	 */
	private void updateHomeInfoFromDataItem(DataItem dataItem) {
		DataMapItem homeInfo = DataMapItem.fromDataItem(dataItem);

		if (homeInfo.getDataMap().containsKey("IS_CIRCULAR")) {
			Logger.logDebug(TAG, "Got companion shape");
		} else {
			Logger.logDebug(TAG, "Unknow companion shape");
		}

		boolean homeIsCircular = homeInfo.getDataMap().getBoolean("IS_CIRCULAR", true);

		if (circular != homeIsCircular) {
			circular = homeIsCircular;
			for (ShapeListener listener : listeners) {
				listener.onShapeChanged(circular);
			}
		}

		int minimumVersion = homeInfo.getDataMap().getInt("COMPANION_MINIMUM_VERSION_CODE", -1);
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putInt("PREF_MINIMUM_VERSION_REQUIRED_BY_HOME",
						minimumVersion).apply();

		Logger.logDebug(TAG, "updateHomeInfoFromDataItem : "
				+ (homeIsCircular ? "circular" : "square"));
	}

	private void fetchHomeInfo() {
		Logger.logDebug(TAG, "FetchHomeInfo");
		if (peerNode == null) {
			Logger.logError(TAG, "peer is empty!");
			return;
		}

		Uri uri = Uri.parse("wear://" + peerNode.getId()
				+ SettingsPaths.homePath);

		WearableManager
				.getInstance(context)
				.getDataManager()
				.getDataItemAsync(uri, new DataResultCallback<DataItem>() {

					@Override
					public void onResult(
							ResultSupplier<DataItem> resultSupplier) {
						try {
							DataItem dataItem = resultSupplier.get();
							if (dataItem != null) {
								updateHomeInfoFromDataItem(dataItem);
								return;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (WearableException e) {
							e.printStackTrace();
						}
						Logger.logError(TAG, "couldn't get home info data item ");
					}
				});
	}

	/**
	 * The command id doubles as the message what code, with no data attached.
	 */
	void postCommand(int command) {
		handler.sendEmptyMessage(command);
	}

	/**
	 * Command 0 goes to the peer over the same MSG_WRITE_SETTINGS RPC path as the time reply.
	 */
	void requestTimeUpdate() {
		Logger.logDebug(TAG, "sending request to start time update");
		DataMap data = new DataMap();
		data.putInt("settings.COMMAND", 0);
		Message msg = handler.obtainMessage(MSG_WRITE_SETTINGS);
		msg.setData(data.toBundle());
		msg.sendToTarget();
	}

	/**
	 * The command field is stored in the bundle so revertWristGestures can recognize this message
	 * after a failed write.
	 */
	public void sendWristGesturesEnabled(boolean enabled) {
		Message msg = handler.obtainMessage(MSG_UPDATE_WRIST_GESTURES_ENABLED);

		Bundle data = new Bundle();
		data.putInt("settings.COMMAND", MSG_UPDATE_WRIST_GESTURES_ENABLED);
		data.putBoolean("pref_key_wrist_gestures_enabled",
				enabled);
		msg.setData(data);

		msg.sendToTarget();
	}

	// Stores the opposite of the requested value after a failed send
	private void revertWristGestures(Bundle data) {
		if (data.getInt("settings.COMMAND") == MSG_UPDATE_WRIST_GESTURES_ENABLED) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
					"pref_key_wrist_gestures_enabled",
					!data.getBoolean(
							"pref_key_wrist_gestures_enabled")).commit();
		}
	}

	/**
	 * The three path checks are independent; the always-on path can only match once a peer is
	 * known, since it is built from the peer id.
	 */
	@Override
	public void onDataItemAdded(DataItem dataItem) {
		String path = dataItem.getUri().getPath();
		if (SettingsPaths.syncCompletedPath.equals(path)) {
			Logger.logDebug(TAG, "onDataChanged: " + dataItem.getUri() + ", "
					+ "kicking off PackageUpdateService");
			PackageUpdateService.syncAllAppsOnFirstStart(context);
		}
		if (peerNode != null
				&& SettingsPaths.buildAlwaysOnPath(peerNode.getId()).equals(
						path)) {
			Logger.logDebug(TAG, "onDataChanged: " + "Ambient Mode");
			DataMapItem config = DataMapItem
					.fromDataItem(dataItem);
			if (config.getDataMap().containsKey("settings.DISABLE_DOZE")) {
				// A peer-supplied value is saved as explicit but not posted back to the peer.
				saveDozeSettings(
						config.getDataMap().getBoolean("settings.DISABLE_DOZE", false),
						true /* explicit */);
			}
		}
		if (SettingsPaths.homePath.equals(path)) {
			updateHomeInfoFromDataItem(dataItem);
		}
	}

	@Override
	public void onDataItemDeleted(DataItem dataItem) {
	}

	/**
	 * Only command 1 is acted on; any other command is ignored, and null is always returned as the
	 * response.
	 */
	@Override
	public byte[] handleMessage(String author, byte[] message)
			throws WearableException {
		Logger.logDebug(TAG, "got update RPC with data "
				+ Arrays.toString(message));
		DataMap data = DataMap
				.fromByteArray(message);
		switch (data.getInt("settings.COMMAND")) {
		case 1:
			sendTimeUpdate(data);
			break;
		}
		return null;
	}

	/**
	 * Treats the first connected node as the peer; a null list from either exception is handled
	 * like an empty one.
	 */
	class NodeCheckTask extends AsyncTask<Void, Void, List<Node>> {

		@Override
		protected void onPostExecute(List<Node> result) {
			onNodesFetched(result);
		}

		@Override
		protected List<Node> doInBackground(Void... params) {
			return fetchConnectedNodes(params);
		}

		protected void onNodesFetched(List<Node> result) {
			if (result != null && !result.isEmpty()) {
				Logger.logDebug(TAG, "node count: " + result.size());
				for (Node n : result) {
					Logger.logDebug(TAG, "node: " + n);
				}
				onPeerConnected(result.get(0));
			} else {
				Logger.logDebug(TAG, "No peer node found");
			}
		}

		protected List<Node> fetchConnectedNodes(Void[] params) {
			try {
				return WearableManager.getInstance(context)
						.getNodeManager().getConnectedNodes();
			} catch (RemoteException e) {
				Logger.logWarningWithThrowable(TAG, "RemoteException checking if node is connected", e);
			} catch (WearableException e) {
				Logger.logWarningWithThrowable(TAG, "Error checking if node is connected", e);
			}
			return null;
		}
	}

	/**
	 * Runs on the dedicated HandlerThread, so the blocking data and RPC calls below do not stall
	 * the main thread; dropped messages are not retried.
	 */
	private class SyncHandler extends Handler {
		public SyncHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (peerNode == null) {
				Logger.logInfo(TAG, "skipping data update, no peer connected.");
				return;
			}
			switch (msg.what) {
			// Sends the bundled DataMap as a synchronous RPC to the peer's rpcPath; failures are
			// only logged.
			case MSG_WRITE_SETTINGS:
				DataMap data = DataMap.fromBundle(msg
						.peekData());
				try {
					WearableManager
							.getInstance(context)
							.getMessageManager()
							.sendRequestSync(peerNode.getId(), SettingsPaths.rpcPath, data.toByteArray());
				} catch (RemoteException e) {
					Logger.logWarningWithThrowable(TAG, "could not send rpc to writer", e);
				} catch (WearableException e) {
					Logger.logWarningWithThrowable(TAG, "could not send rpc to writer", e);
				}
				break;
			// Writes the node-specific settings item with the current 24-hour flag, time zone,
			// privacy mode and locale parts, each read when the message is handled.
			case MSG_UPDATE_TIME:
				PutDataMapRequest dataMapRequest = PutDataMapRequest
						.create(SettingsPaths
								.buildSettingsPath(peerNode.getId()));

				DataMap config = dataMapRequest
						.getDataMap();
				config.putBoolean("settings.IS_24_HOUR", DateFormat
						.is24HourFormat(context));
				config.putString("settings.TIME_ZONE", TimeZone.getDefault()
						.getID());
				config.putInt("settings.PEEK_PRIVACY_MODE",
						peekPrivacyMode);

				Locale locale = Locale.getDefault();
				config.putString("settings.locale.LANGUAGE",
						locale.getLanguage());
				config.putString("settings.locale.COUNTRY",
						locale.getCountry());
				config.putString("settings.locale.VARIANT",
						locale.getVariant());

				Logger.logDebug(TAG, "writing dataItem " + config);
				try {
					WearableManager
							.getInstance(context)
							.getDataManager()
							.putDataItemBlocking(dataMapRequest.asPutDataRequest());
				} catch (WearableException e) {
					Logger.logWarningWithThrowable(TAG, "Clockwork is in an inconsistent state", e);
				} catch (RemoteException e) {
					Logger.logWarningWithThrowable(TAG, "Clockwork is in an inconsistent state", e);
				}
				break;
			// Sends disableDoze as it stands when the message is handled, so several quick posts
			// all carry the latest value.
			case MSG_UPDATE_ALWAYS_ON:
				PutDataMapRequest dataMapRequest2 = PutDataMapRequest
						.create(SettingsPaths
								.buildAlwaysOnPath(peerNode.getId()));
				dataMapRequest2.getDataMap().putBoolean(
						"settings.DISABLE_DOZE", disableDoze);
				try {
					WearableManager
							.getInstance(context)
							.getDataManager()
							.putDataItemBlocking(dataMapRequest2.asPutDataRequest());
				} catch (RemoteException e) {
					Logger.logWarningWithThrowable(TAG, "Could not send settings dataItem", e);
				} catch (WearableException e) {
					Logger.logWarningWithThrowable(TAG, "Clockwork is in an inconsistent state", e);
				}
				break;
			// Writes through the application's client hub, not WearableManager; on either failure
			// the opposite of the requested value is stored in preferences.
			case MSG_UPDATE_WRIST_GESTURES_ENABLED:
				PutDataMapRequest dataMapRequest3 = PutDataMapRequest
						.create(SettingsPaths.wristGesturesPath);
				dataMapRequest3
						.getDataMap()
						.putBoolean("pref_key_wrist_gestures_enabled",
								msg.getData().getBoolean(
										"pref_key_wrist_gestures_enabled"));
				try {
					WearApplication.getInstance().getClientHub()
							.getDataManager().putDataItemBlocking(dataMapRequest3.asPutDataRequest());
				} catch (RemoteException e) {
					revertWristGestures(msg.getData());
					Logger.logWarningWithThrowable(TAG, "Could not send settings dataItem", e);
				} catch (WearableException e) {
					revertWristGestures(msg.getData());
					Logger.logWarningWithThrowable(TAG, "Clockwork is in an inconsistent state", e);
				}
				break;
			}
		}
	}
}
