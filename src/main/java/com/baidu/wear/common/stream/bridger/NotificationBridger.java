/*
 * Mirrors notifications between this device and another wearable node, and runs each one's actions
 * back on the node that created it. Each local stream item that passes the filter is written as a
 * data item under the "bridger" path, and data items from the other node are posted as local
 * stream items. Taps on bridged items travel as RPC messages back to the creating node, which
 * fires the original pending intent. Every data, message and stream callback only posts a message
 * to a private handler thread, so work happens one message at a time on that thread. The order of
 * setup is: construct, set the stream manager, call start(), then receive the initial-fetch
 * broadcast, which runs a full sync and then allows incremental updates.
 */
package com.baidu.wear.common.stream.bridger;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.MessageManager;
import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.mobileclient.ReplyCallback;
import com.baidu.wear.common.mobileclient.TaskResult;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.stream.StreamChangeEvent;
import com.baidu.wear.common.stream.StreamItem;
import com.baidu.wear.common.stream.StreamItemChangeListener;
import com.baidu.wear.common.stream.StreamItemEntry;
import com.baidu.wear.common.stream.StreamItemEntryId;
import com.baidu.wear.common.stream.StreamLog;
import com.baidu.wear.common.stream.StreamManager;
import com.baidu.wear.common.stream.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.Node;
import org.norreria.wear.ows.PutDataMapRequest;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationBridger implements Handler.Callback, DataChangeListener, MessageHandler, StreamItemChangeListener {

	private static final String TAG = "NotificationBridger";
	
	private final Context context;
	private final WearableManager mobileClient;
	private final NotificationManagerCompat compatHelper;
	private final LocalBroadcastManager localBroadcastManager;
	private final WearableManager clientFactory;
	private final MessageManager messageClient;
	private final DataManager dataClient;

	private Node localNode;
	private BridgedNotificationFilter filter;
	private StreamManager streamManager;

	/**
	 * These two maps are kept as inverses of each other: postNotification puts into both, and a
	 * remote removal takes the pair out of both.
	 */
	private final HashMap<RemoteStreamItemId, StreamItemEntryId> remoteToEntryIds = new HashMap<RemoteStreamItemId, StreamItemEntryId>();
	private final HashMap<StreamItemEntryId, RemoteStreamItemId> entryToRemoteIds = new HashMap<StreamItemEntryId, RemoteStreamItemId>();
	private Intent contentIntent;
	private Intent defaultIntent;
	/**
	 * Stays false until handleFullSync has finished; until then remote changes and local stream
	 * changes are dropped, since the full sync covers them.
	 */
	private boolean initialSyncDone = false;
	private boolean enabled = true;
	/**
	 * When false, getFilterStatus returns 1 for every item, which is non-zero, so nothing is
	 * bridged.
	 */
	private boolean filterEnabled = true;
	/**
	 * Goes into each created entry id and increments once per call, so ids made in the same
	 * millisecond still differ.
	 */
	private int entryCounter = 0;

	private static NotificationBridger instance;

	/**
	 * Returns null until setInstance has been called.
	 */
	public static NotificationBridger getInstance() {
		return instance;
	}

	private StreamItemEntryId findEntryId(RemoteStreamItemId id) {
		return remoteToEntryIds.get(id);
	}

	/**
	 * Used only for items that came from the other node; the tag "bridged_notification" and the
	 * counter make the id unique, and the timestamp records when it was made.
	 */
	private StreamItemEntryId createEntryId() {
		return new StreamItemEntryId(context.getPackageName(),
				"bridged_notification", entryCounter++,
				System.currentTimeMillis());
	}
	
	/**
	 * Turns the remote-input answers carried by a tapped intent into a DataMap for the RPC. It
	 * returns null when the item is gone, the action is not a wearable action, the index is past
	 * the end of the wearable action list, the action has no remote inputs, or the intent carries
	 * no results.
	 */
	private DataMap buildActionResults(
			boolean wearableAction, int actionIndex, Intent intent, StreamItemEntryId entryId) {
		DataMap results = null;
		StreamItemEntry item = streamManager.getItem(entryId);
		if (item != null && wearableAction
				&& actionIndex < item.getNotificationWrapper().getActions().size()) {
			RemoteInput[] inputs = ((NotificationCompat.Action) item.getNotificationWrapper().getActions()
					.get(actionIndex)).getRemoteInputs();
			if (inputs != null && inputs.length > 0) {
				Bundle remoteInputs = RemoteInput.getResultsFromIntent(intent);
				if (remoteInputs != null) {
					results = RemoteInputConverter.buildRemoteInputResults(inputs,
							remoteInputs);
				}
			}
		}
		return results;
	}

	/**
	 * Returns 0 when the item may be bridged, otherwise the first reason it may not: 1 filtering
	 * turned off, 2 ongoing, 3 no-clear, 4 rejected by the filter, 5 marked local-only. For
	 * example, an ongoing item that the filter also rejects returns 2.
	 */
	private int getFilterStatus(StreamItem item) {
		if (!filterEnabled) {
			return 1;
		}

		if ((item.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0) {
			return 2;
		}
		if ((item.getNotification().flags & Notification.FLAG_NO_CLEAR) != 0) {
			return 3;
		}
		if (filter.isFiltered(item)) {
			return 4;
		}
		if (NotificationCompat.getLocalOnly(item.getNotification())) {
			return 5;
		}
		return 0;
	}

	/**
	 * Runs an action of a local item on behalf of the other node. A wearable action is looked up
	 * in the wrapper's action list and a normal action in the notification's own actions, each
	 * bounds-checked against its own count. It returns 1 when the pending intent was sent and 0 in
	 * every skip or cancel case.
	 */
	private int sendBridgedAction(RemoteStreamItemId id, int actionIndex,
			boolean wearableAction, Bundle results) {
		int status;
		StreamItemEntry item = streamManager.getItem(id.entryId);

		if (item == null) {
			StreamLog.logDebug(TAG,
					"Skipping bridged action: stream item not found for " + id);
			status = 0;
		} else {
			NotificationCompat.Action action;
			if (wearableAction) {
				if (actionIndex >= item.getNotificationWrapper().getActions().size()) {
					StreamLog
							.logDebug(
									TAG,
									"Skipping bridged action: wearable action "
											+ actionIndex
											+ " does not exist on stream item "
											+ item);
					return 0;
				}
				action = (NotificationCompat.Action) item.getNotificationWrapper().getActions()
						.get(actionIndex);
			} else {
				if (actionIndex >= NotificationCompat.getActionCount(item
						.getNotification())) {
					StreamLog.logDebug(TAG,
							"Skipping bridged action: normal action "
									+ actionIndex
									+ " does not exist on stream item " + item);
					return 0;
				}
				action = NotificationCompat.getAction(item.getNotification(),
						actionIndex);
			}

			if (action.actionIntent == null) {
				StreamLog
						.logDebug(TAG,
								"Skipping bridged action: action intent does not exist on action for stream item "
										+ item);
				status = 0;
			} else {
				try {
					StreamLog.logInfo(TAG,
							"  sending action " + actionIndex
									+ " pending intent for stream item " + item);
					// Remote-input results, when there are any, are added through a fill-in
					// intent; otherwise the intent is sent unchanged.
					sendPendingIntent(action.actionIntent,
							action.getRemoteInputs(), results,
							id.entryId.packageName);
					status = 1;
				} catch (PendingIntent.CanceledException ex) {
					StreamLog
							.logDebug(TAG,
									"Bridged action intent failed: pending intent was cancelled");
					status = 0;
				}
			}
		}

		return status;
	}

	/**
	 * Fires a local item's content intent for the other node. It returns 0 when the item or its
	 * content intent is missing or the intent was cancelled, 1 when it was sent and the item was
	 * auto-cancel and so removed, and 2 when it was sent and the item was kept.
	 */
	private int sendContentIntent(RemoteStreamItemId id) {
		int status;
		StreamItemEntry item = streamManager.getItem(id.entryId);
		if (item == null) {
			StreamLog.logDebug(TAG,
					"Skipping bridged content intent: stream item not found for "
							+ id);
			status = 0;
		} else if (item.getNotification().contentIntent == null) {
			StreamLog
					.logDebug(TAG,
							"Skipping bridged content intent: content intent does not exist on item "
									+ item);
			status = 0;
		} else {
			try {
				StreamLog.logInfo(TAG,
						"  sending content pending intent for stream item "
								+ item);
				item.getNotification().contentIntent
						.send();

				boolean wasCancel = (item.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0;
				if (wasCancel) {
					streamManager.removeItem(item.getEntryId(), true, true);
				}

				// Closes any open system dialogs or shade after the content intent has been sent.
				Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				context.sendBroadcast(i);

				status = wasCancel ? 1 : 2;
			} catch (PendingIntent.CanceledException ex) {
				StreamLog.logDebug(TAG,
						"Bridged content intent failed: pending intent was cancelled");
				status = 0;
			}
		}
		return status;
	}

	/**
	 * Posts a data item added by the other node as a local stream item. The same path runs for a
	 * new item and for an updated one, because postNotification reuses the existing entry id.
	 */
	private void handleRemoteItemChanged(DataItem item) {
		if (!initialSyncDone) {
			StreamLog.logInfo(TAG,
					"  ignoring because initial sync has not been performed.");
			return;
		}

		// Added by the other node. Post a local notification.
		Uri uri = item.getUri();
		RemoteStreamItemId remoteId = NotificationConverter.fromUri(uri);
		// Items created by this node come back through the data layer too; isDisplayable drops
		// them so that they are not posted twice.
		if (!isDisplayable(remoteId)) {
			StreamLog.logInfo(TAG,
					"  ignoring non-displayable stream item " + remoteId);
			return;
		}
		DataMapItem notification = DataMapItem.fromDataItem(item);
		postNotification(remoteId, notification);
	}

	/**
	 * Handles the removal of a bridged data item. Which stream item is affected depends on which
	 * node created it: for an item this node created, the local original may be dismissed; for one
	 * the other node created, the local copy is removed.
	 */
	private void handleRemoteItemRemoved(DataItem item) {
		Uri uri = item.getUri();
		if (!initialSyncDone) {
			StreamLog.logInfo(TAG,
					"  ignoring because initial sync has not been performed.");
			return;
		}

		RemoteStreamItemId remoteId = NotificationConverter.fromUri(uri);
		if (remoteId.creatorNodeId.equals(localNode.getId())) {
			// This node has created the item. The other node has removed
			// it.
			// Cancel the local notification.
			StreamItemEntryId entryId = remoteId.entryId;
			StreamItemEntry localitem = streamManager.getItem(entryId);
			// Reads and clears the time a removal was recorded for this entry; -1 means none was
			// recorded.
			long mayDeleteTime = streamManager.consumeRemovalTime(entryId);
			if (localitem != null) {
				StreamLog.logInfo(TAG, " localitem postTime: " + localitem.getEntryId().timestamp
								+ " mayDeleteTime: " + mayDeleteTime);
				// A removal recorded before the current item was posted belongs to an older
				// posting. For example, removal time 1000 and item timestamp 1500 keeps the item;
				// removal time 2000 goes on to the filter checks.
				if (mayDeleteTime < localitem.getEntryId().timestamp && mayDeleteTime != -1) {
					StreamLog.logInfo(TAG, " new item arrived, no need delete ");
				} else if (getFilterStatus(localitem) == 0) {
					StreamLog.logInfo(TAG, "  dismissing local notification "
							+ entryId + " status " + getFilterStatus(localitem));
					streamManager.dismissItem(localitem, false, false, false);
				} else if (localitem.getEntryId().packageName.equals("com.tencent.mm")
						&& getFilterStatus(localitem) == 5) {
					StreamLog.logInfo(TAG, "  dismissing Local-Only notification "
							+ entryId + " status " + getFilterStatus(localitem)
							+ " package : " + localitem.getEntryId().packageName);
					streamManager.dismissItem(localitem, false, false, false);
				} else {
					StreamLog
							.logInfo(
									TAG,
									"  not dismissing local non-bridgeable notification "
											+ entryId);
				}
			}
		} else {
			// Check to see if the other node removed the item we earlier added
			StreamItemEntryId entryId = findEntryId(remoteId);
			long mayDeleteTime = streamManager.consumeRemovalTime(entryId);
			// A recorded removal time means the removal started on this side, so the stream item
			// is already gone and is not removed again.
			if (entryId == null || (mayDeleteTime >= 0)) {
				StreamLog.logInfo(TAG,
						"  skipping cancel of unexpected remote notification "
								+ remoteId);
			} else if (!remoteToEntryIds.containsKey(remoteId)) {
				StreamLog.logInfo(TAG,
						"skipping cancel of already cancelled notification.");
			} else {
				// Both map entries are dropped before the stream item is removed, so the stream
				// change that follows finds no remote id and does not send a delete back.
				entryId = remoteToEntryIds.remove(remoteId);
				entryToRemoteIds.remove(entryId);
				StreamLog.logInfo(TAG, "  cancelling bridged notification "
						+ remoteId);
				streamManager.removeItem(entryId, false, false);
			}
		}
	}

	/**
	 * Handle the RPC message from the other node.
	 */
	private int handleRpcCommand(DataMap command) {
		// Runs one decoded RPC and returns the status of the handler it chose; null or unknown
		// commands return 0.
		if (command == null) {
			return 0;
		}

		String rpcCommand = command.getString("rpc_command");
		Bundle remoteInputs = null;
		if (command.containsKey("remote_input_results")) {
			DataMap remoteInputData = command
					.getDataMap("remote_input_results");
			remoteInputs = RemoteInputConverter.toRemoteInputBundle(remoteInputData);
		}

		// "bridged_action" carries the item key, action index and wearable flag, plus remote-input
		// results when there are any; "bridged_content_intent" carries only the item key.
		if (rpcCommand.equals("bridged_action")) {
			RemoteStreamItemId id = RemoteStreamItemId.parse(command
					.getString("remote_stream_item_id"));
			int actionIndex = command.getInt("action_index");
			boolean wearableAction = command.getBoolean("is_wearable_action");
			int status = sendBridgedAction(id, actionIndex, wearableAction,
					remoteInputs);
			return status;
		} else if (rpcCommand.equals("bridged_content_intent")) {
			RemoteStreamItemId id = RemoteStreamItemId.parse(command
					.getString("remote_stream_item_id"));
			int status = sendContentIntent(id);
			return status;
		}
		return 0;
	}

	private int handleRpcBytes(byte[] data) {
		DataMap command = DataMap.fromByteArray(data);
		return handleRpcCommand(command);
	}

	/**
	 * Quits the looper after the messages already queued have run, then unregisters the receiver,
	 * the message handler and the data listener added by the constructor and start().
	 */
	private void shutdown() {
		handler.getLooper().quitSafely();
		localBroadcastManager.unregisterReceiver(initialSyncReceiver);
		messageClient.removeMessageHandler("bridger");
		dataClient.removeListener("bridger", this);
	}

	/**
	 * Fetches the local node once; if that fails, startup stops with initialSyncDone still false,
	 * and every remote and stream change is ignored until another startup message arrives.
	 */
	private void handleStartup() {
		if (localNode == null) {
			try {
				localNode = clientFactory.getNodeManager()
						.getLocalNode();
			} catch (Exception e) {
				StreamLog.logWarning(TAG, " handleStartup() exception", e);
				return;
			}
		}

		filter = new BridgedNotificationFilter(context);

		handleFullSync();
		// Set only after the full sync, so incremental handlers never run against half-synced
		// state.
		initialSyncDone = true;
	}

	/**
	 * Reconciles the data layer with the local stream. Bridger data items are split by creating
	 * node; each bridgeable local item is written again; data items of this node that match no
	 * current stream item are deleted; and each displayable item from the other node is posted
	 * locally. If reading the data items fails, there is no deletion step, but local items are
	 * still written.
	 */
	private void handleFullSync() {
		Iterator<DataItem> dataItems = null;
		Set<String> allLocalData = new HashSet<String>();
		Map<RemoteStreamItemId, DataItem> allRemoteData = new HashMap<RemoteStreamItemId, DataItem>();
		
		try {
			dataItems = dataClient.getDataItems().iterator();
		} catch (RemoteException e1) {
			StreamLog.logWarning(TAG, " handleFullSync() ", e1);
		} catch (WearableException e) {
			StreamLog.logWarning(TAG, " handleFullSync() ", e);
		}
		if (dataItems != null) {
			while (dataItems.hasNext()) {
				DataItem dataItem = dataItems.next();
				if (PathUtils.hasFirstSegment(dataItem.getUri(),
						"bridger")) {
					RemoteStreamItemId remoteId = NotificationConverter
							.fromUri(dataItem.getUri());
					String nodeId = remoteId.creatorNodeId;
					// Sorted by the creator id parsed from the item's path: this node's items are
					// kept by path, and the other node's items by remote id.
					if (localNode.getId().equals(nodeId)) {
						StreamLog.logInfo(TAG,
								" found notifition item in same Node: "
										+ dataItem.getUri().getPath());
						allLocalData.add(dataItem.getUri().getPath());
					} else {
						StreamLog.logInfo(TAG,
								" found notifition item in remote Node: "
										+ dataItem.getUri().getPath());
						allRemoteData.put(remoteId, dataItem);
					}
				}
			}
		}
		
		Iterator<StreamItemEntry> itemIter = null;
		ArrayList<StreamItemEntry> allLocalItem = streamManager.getItems();
		if (allLocalItem != null) {
			itemIter = allLocalItem.iterator();
		}
		if (itemIter != null) {
			while (itemIter.hasNext()) {
				StreamItemEntry item = itemIter.next();
				int filterStatus = getFilterStatus(item);
				String streamDataPath = NotificationConverter.buildStreamKey(item);
				StreamLog.logInfo(TAG, "Filter status : " + filterStatus
						+ " package : " + item.getEntryId().packageName
						+ " dataPath: " + streamDataPath);
				// Same bridge rule as handleStreamChange: status 0, or status 5 for the one
				// package, and only for items this node created.
				if ((filterStatus == 0
						|| (filterStatus == 5 && item.getEntryId().packageName
								.equals("com.tencent.mm")))
						&& item.getCreatorNode().equals(localNode.getId())) {
					try {
						PutDataMapRequest pd = NotificationConverter
								.convert(context, item);
						mobileClient.getDataManager()
								.putDataItemBlocking(pd.asPutDataRequest());
					} catch (Exception e) {
						StreamLog.logWarning(TAG, " handleFullSync ", e);
					}
				}
				// Runs for every local item, bridged or not, so a data item whose path matches any
				// current stream item is never deleted here.
				allLocalData.remove(streamDataPath);
			}
		}
		
		Iterator<String> iter = allLocalData.iterator();
		if (iter != null) {
			while (iter.hasNext()) {
				String path = iter.next();
				try {
					StreamLog.logInfo(TAG, " found notifition item to delete: "
							+ path);
					dataClient.deleteDataItem(path);
				} catch (RemoteException e) {
					StreamLog.logWarning(TAG, " handleFullSync ", e);
				} catch (WearableException e) {
					StreamLog.logWarning(TAG, " handleFullSync ", e);
				}
			}
		}
		
		Iterator<Map.Entry<RemoteStreamItemId, DataItem>> remoteIter = allRemoteData
				.entrySet().iterator();
		if (remoteIter != null) {
			while (remoteIter.hasNext()) {
				Map.Entry<RemoteStreamItemId, DataItem> entry = remoteIter
						.next();
				RemoteStreamItemId remoteId = entry.getKey();
				DataItem value = entry.getValue();
				if (isDisplayable(remoteId)) {
					StreamLog.logInfo(TAG, " found notifition item to display: "
							+ value.getUri().getPath());
					postNotification(remoteId, DataMapItem.fromDataItem(value));
				} else {
					StreamLog.logInfo(TAG,
							"  ignoring non-displayable stream item "
									+ remoteId);
				}
			}
		}
	}

	/*
	 * stream syncing
	 */
	private void handleStreamChange(StreamChangeEvent c) {
		// Pushes local stream changes to the data layer: modified items that pass the bridge rule
		// are written, and removed items have their data item deleted.
		if (!initialSyncDone) {
			StreamLog.logDebug(TAG,
					"  ignoring because initial sync has not been performed.");
			return;
		}

		for (StreamItemEntry item : c.getModifiedEntries().values()) {
			int filterStatus = getFilterStatus(item);
			StreamLog.logInfo(TAG, "Filter status : " + filterStatus
					+ " package : " + item.getEntryId().packageName);
			if (!(filterStatus == 0 || (filterStatus == 5 && item
					.getEntryId().packageName.equals("com.tencent.mm")))
					|| !item.getCreatorNode().equals(localNode.getId())) {
				continue;
			}
			String streamDataPath = NotificationConverter.buildStreamKey(item);
			try {
				PutDataMapRequest pd = NotificationConverter
						.convert(context, item);
				mobileClient.getDataManager().putDataItemBlocking(pd.asPutDataRequest());
			} catch (Exception e) {
				StreamLog.logWarning(TAG, " handleStreamChange ", e);
			}
		}

		// Removed items are not filtered, so a delete may be sent for a path that was never
		// written.
		for (StreamItemEntry item : c.getRemovedEntries().values()) {
			StreamLog.logInfo(TAG, "StreamItem Node id : "
					+ item.getCreatorNode() + "side node id : "
					+ localNode.getId());
			String dataPath = null;
			// For an item this node created, the key comes from the item itself; for a bridged
			// copy, it comes from the remote id saved when it was posted, and an unknown copy is
			// skipped.
			if (item.getCreatorNode().equals(localNode.getId())) {
				dataPath = NotificationConverter.buildStreamKey(item);
			} else {
				RemoteStreamItemId remoteId = entryToRemoteIds.get(item
						.getEntryId());
				dataPath = remoteId != null ? NotificationConverter
						.toStreamKey(remoteId) : null;
				if (dataPath == null) {
					StreamLog.logInfo(TAG,
							"skipping removal of stream item with null data path.");
					continue;
				}
			}
			try {
				mobileClient.getDataManager().deleteDataItem(dataPath);
			} catch (Exception e) {
				StreamLog.logWarning(TAG, " handleStreamChange ", e);
			}
		}
	}

	/*
	 * local notification posting
	 */

	private boolean isDisplayable(RemoteStreamItemId remoteId) {
		// Items are shown only while bridging is enabled, and never for items this node created.
		return enabled && !remoteId.creatorNodeId.equals(localNode.getId());
	}

	/**
	 * Posts or updates the local copy of a remote item. An existing entry id is reused, so a
	 * changed data item replaces its earlier copy instead of adding a second one.
	 */
	private void postNotification(RemoteStreamItemId id, DataMapItem notification) {
		StreamItemEntryId entryId = findEntryId(id);
		if (entryId == null) {
			entryId = createEntryId();
		}

		Notification n = NotificationConverter.toNotification(context,
				mobileClient.getCache(), notification,
				entryId);

		// Both maps are updated before setItem, since the stream change that setItem may cause
		// needs the mapping to resolve the remote id.
		remoteToEntryIds.put(id, entryId);
		entryToRemoteIds.put(entryId, id);
		String streamKey = NotificationUtils.getStreamKey(n);
		String appName = NotificationUtils.getAppNameExtra(n);
		streamManager.setItem(context.getPackageName(), entryId.tag, entryId.id,
				n, n.when, appName, streamKey, true, false);
	}

	/*
	 * messaging to other node
	 */
	private void sendBridgedActionRpc(RemoteStreamItemId remoteId,
			int actionIndex, boolean wearableAction, DataMap results) {
		// The remote node reads this command in handleRpcCommand, so the keys here must match the
		// keys read there.
		DataMap command = new DataMap();
		command.putString("rpc_command", "bridged_action");
		command.putString("remote_stream_item_id", remoteId.toKey());
		command.putInt("action_index", actionIndex);
		command.putBoolean("is_wearable_action", wearableAction);
		if (results != null) {
			command.putDataMap("remote_input_results", results);
		}
		sendRpc(remoteId.creatorNodeId, command);
	}

	private void sendContentIntentRpc(RemoteStreamItemId remoteId) {
		DataMap command = new DataMap();
		command.putString("rpc_command", "bridged_content_intent");
		command.putString("remote_stream_item_id", remoteId.toKey());
		sendRpc(remoteId.creatorNodeId, command);
	}

	/**
	 * Every RPC goes to "/bridger/rpc" on the node that created the item, and its reply is handled
	 * by rpcCallback.
	 */
	private void sendRpc(String remoteNodeId, DataMap command) {
		messageClient.sendRequest(remoteNodeId,
				"/bridger/rpc", command.toByteArray(), rpcCallback);
	}

	/**
	 * Runs when the RPC completes: a success starts contentIntent and a failure starts
	 * defaultIntent, and either is skipped when null.
	 */
	private ReplyCallback<byte[]> rpcCallback = new ReplyCallback<byte[]>() {
		@Override
		public void onResult(TaskResult<byte[]> result) {
			Intent contentIntent = result.isSuccess() ? NotificationBridger.this.contentIntent
					: defaultIntent;
			if (contentIntent != null) {
				try {
					context.startActivity(contentIntent);
				} catch (ActivityNotFoundException ex) {
					StreamLog.logWarning(TAG, "exception: ", ex);
				}
			}
		}
	};

	/*
	 * utility routines
	 */

	private void sendPendingIntent(PendingIntent intent,
			RemoteInput[] inputs, Bundle results, String pkg)
			throws PendingIntent.CanceledException {
		if (results == null) {
			intent.send();
		} else {
			Intent fillIn = new Intent();
			RemoteInput.addResultsToIntent(inputs, fillIn, results);
			intent.send(context, 0, fillIn);
		}
	}

	/**
	 * May be called only once; a second call throws IllegalStateException, even when it passes the
	 * same instance.
	 */
	public static void setInstance(NotificationBridger instance) {
		if (NotificationBridger.instance != null) {
			throw new IllegalStateException(
					"Cannot set NotificationBridger instance twice");
		}
		NotificationBridger.instance = instance;
	}

	/*
	 * handler
	 */

	private Handler handler;

	/**
	 * Registers for bridger messages and data items at once, but handler stays null until start(),
	 * so start() must run before any of those callbacks fire.
	 */
	public NotificationBridger(Context context, WearableManager mobileClient,
			NotificationManagerCompat compatHelper) {
		this.context = context;
		this.mobileClient = mobileClient;
		this.compatHelper = compatHelper;
		localBroadcastManager = LocalBroadcastManager.getInstance(context);

		clientFactory = WearableManager.getInstance(context);
		messageClient = clientFactory.getMessageManager();
		dataClient = clientFactory.getDataManager();
		messageClient.addMessageHandler("bridger", this);
		dataClient.addListener("bridger", this);
	}

	/**
	 * Dispatches on what: 0 startup, 7 shutdown, 10 release a semaphore, 1 send action RPC, 2 send
	 * content-intent RPC, 3 no-op, 4 run an incoming RPC, 8 remote item added or changed, 9 remote
	 * item deleted, 5 local stream change. Unknown codes return false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		StreamLog.logInfo(TAG, "handleMessage : what=" + msg.what);

		switch (msg.what) {
		case 0:
			handleStartup();
			return true;
		case 7:
			shutdown();
			return true;
		case 10:
			releaseSemaphore((Semaphore) msg.obj);
			return true;
		case 1: {
			ActionMessage am = (ActionMessage) msg.obj;
			sendBridgedActionRpc(am.remoteId, am.actionIndex, am.wearableAction,
					am.results);
			return true;
		}
		case 2:
			sendContentIntentRpc((RemoteStreamItemId) msg.obj);
			return true;
		case 3:
			return true;

		case 4:
			handleRpcBytes((byte[]) msg.obj);
			return true;

		case 8:
			handleRemoteItemChanged((DataItem) msg.obj);
			return true;
		case 9:
			handleRemoteItemRemoved((DataItem) msg.obj);
			return true;
		case 5:
			handleStreamChange((StreamChangeEvent) msg.obj);
			return true;
		}
		return false;
	}

	/**
	 * The action index defaults to 0 and the wearable flag to false when the extras are absent.
	 * Remote-input results are read here, on the caller's thread, and the RPC is sent from the
	 * handler thread.
	 */
	public void onBridgedActionIntent(Intent intent) {
		RemoteStreamItemId remoteId = RemoteStreamItemId.parse(intent
				.getStringExtra("com.baidu.wear.common.stream.REMOTE_STREAM_ITEM_ID"));
		int actionIndex = intent.getIntExtra("action_index", 0);
		boolean wearableAction = intent.getBooleanExtra("is_wearable_action",
				false);

		DataMap results = buildActionResults(wearableAction,
				actionIndex, intent,
				findEntryId(remoteId));

		handler.obtainMessage(1,
				new ActionMessage(actionIndex, wearableAction, remoteId, results))
				.sendToTarget();
	}

	public void onBridgedContentIntent(Intent intent) {
		RemoteStreamItemId remoteId = RemoteStreamItemId.parse(intent
				.getStringExtra("com.baidu.wear.common.stream.REMOTE_STREAM_ITEM_ID"));
		handler.obtainMessage(2, remoteId).sendToTarget();
	}

	/**
	 * Groups the four arguments of sendBridgedActionRpc so that they can travel in one handler
	 * message.
	 */
	private class ActionMessage {
		public final int actionIndex;
		public final boolean wearableAction;
		public final RemoteStreamItemId remoteId;
		public final DataMap results;

		public ActionMessage(int actionIndex, boolean wearableAction,
				RemoteStreamItemId remoteId, DataMap results) {
			this.actionIndex = actionIndex;
			this.wearableAction = wearableAction;
			this.remoteId = remoteId;
			this.results = results;
		}
	}

	/**
	 * Run for message 10 on the handler thread, so a caller that waits on the semaphore resumes
	 * only after every message queued before it has been handled.
	 */
	void releaseSemaphore(Semaphore sem) {
		sem.release();
	}

	/**
	 * Only changes marked for syncing are queued; the rest are just logged.
	 */
	@Override
	public void onItemChanged(StreamChangeEvent c, boolean syncToRemote) {
		if (syncToRemote) {
			handler.obtainMessage(5, c).sendToTarget();
		} else {
			StreamLog.logInfo(TAG, "no need sync to remote : " + c.toString());
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Must be called before startup, since the full sync and every handler read the stream
	 * manager; it also subscribes this object to stream changes.
	 */
	public void setStreamManager(StreamManager streamManager) {
		this.streamManager = streamManager;
		this.streamManager.addListener(this);
	}

	/*
	 * lifecycle
	 */

	public void start() {
		// Each call creates a new handler thread, and shutdown quits its looper.
		HandlerThread handlerThread = new HandlerThread("NotificationBridger");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);

		localBroadcastManager.registerReceiver(initialSyncReceiver, new IntentFilter(
				"com.baidu.wear.app.INITIAL_NOTIFICATIONS_FETCHED"));
	}

	/**
	 * Posts the startup message when the initial notification fetch is announced, so the full sync
	 * runs only once local notifications are loaded.
	 */
	private class InitialSyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.baidu.wear.app.INITIAL_NOTIFICATIONS_FETCHED")) {
				StreamLog
						.logInfo(TAG,
								"com.baidu.wear.app.INITIAL_NOTIFICATIONS_FETCHED get, handle start up");

				handler.sendEmptyMessage(0);
			}
		}
	};

	private BroadcastReceiver initialSyncReceiver = new InitialSyncReceiver();

	/**
	 * Queues the raw bytes for handleRpcBytes on the handler thread and returns null immediately,
	 * so the status computed there is not sent back in this reply.
	 */
	@Override
	public byte[] handleMessage(String messagePath, byte[] data)
			throws WearableException {
		handler.obtainMessage(4, data).sendToTarget();
		return null;
	}

	/**
	 * Additions and changes both arrive here and become message 8.
	 */
	@Override
	public void onDataItemAdded(DataItem dataItem) {
		handler.obtainMessage(8, dataItem).sendToTarget();
	}

	/**
	 * Becomes message 9, handled by handleRemoteItemRemoved.
	 */
	@Override
	public void onDataItemDeleted(DataItem dataItem) {
		handler.obtainMessage(9, dataItem).sendToTarget();
	}
	
}
