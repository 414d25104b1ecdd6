/*
 * Keeps an in-memory model of posted notifications as stream entries, places grouped entries into
 * groups, and maintains a sorted top-level list of ungrouped entries and groups. Posts arrive
 * through onNotificationPosted or onNotificationPostedDirect and flow through setItem into
 * createItem. Removals come through removeItem, cancelItem, dismissItem and package-wide cancels,
 * and all of them funnel into removeItemEntry. The maps and the top-level list are guarded by one
 * lock, and each change is collected into a StreamChangeEvent that is dispatched to listeners
 * while that lock is held. setItem does nothing until the local wearable node has been fetched and
 * cached.
 */
package com.baidu.wear.common.stream;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.stream.sort.GroupedItemStore;
import com.baidu.wear.common.stream.sort.StreamItemStore;
import com.baidu.wear.common.util.BitmapUtils;

import org.norreria.wear.ows.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>Manages a set of StreamItems based on the state of application notifications.</p>
 */
public class StreamManager implements NotificationSink.Callback {
	private static final String TAG = "StreamManager";

	private Context context;
	/**
	 * Read-state tracker: createItem registers each new entry with it, and removeItemEntry makes
	 * it forget the entry.
	 */
	private final ReadStateTracker index;
	/**
	 * Process-wide instance; the constructor does not set it, so getInstance returns null until
	 * setInstance has been called.
	 */
	private static StreamManager instance;
	/**
	 * Sorting store: onAdded and onRemoved return either a freshly sorted top-level list or null,
	 * in which case topLevelItems is patched in place.
	 */
	private StreamItemStore grouper;
	/**
	 * Groups keyed by id; updateTopLevel stores each rebuilt group here, and a group is removed
	 * once its builder has no members left.
	 */
	private Map<StreamItemGroupId, StreamItemGroup> groups =
			new HashMap<StreamItemGroupId, StreamItemGroup>();
	private Map<StreamItemEntryId, StreamItemEntry> items =
			new HashMap<StreamItemEntryId, StreamItemEntry>();
	/**
	 * Mirrors items: every put or remove on items in this class is paired with the same operation
	 * here.
	 */
	private Map<StreamItemEntryId, StreamItemEntry> itemIndex =
			new HashMap<StreamItemEntryId, StreamItemEntry>();
	/**
	 * Ungrouped entries and groups in display order; the whole list is replaced whenever the
	 * grouper returns a sorted list.
	 */
	private ArrayList<StreamItem> topLevelItems = new ArrayList<StreamItem>();
	private final CopyOnWriteArrayList<StreamItemChangeListener> listeners =
			new CopyOnWriteArrayList<StreamItemChangeListener>();
	/**
	 * Guards groups, items, itemIndex, topLevelItems, missedRemovals and removalTimes; Java
	 * monitors are reentrant, so nested calls such as dismissItem into removeItem under this lock
	 * do not block.
	 */
	private final Object lock = new Object();
	private NotificationSink sourceListener;
	/**
	 * When true, setItem drops the notification's RemoteViews, including those of wearable pages,
	 * before storing it.
	 */
	private boolean stripRemoteViews;
	private Node localNode;
	/**
	 * Separate lock so that fetching the local node does not hold the stream lock.
	 */
	private final Object nodeLock = new Object();
	private WearableManager nodeClient;
	/**
	 * Cancels for ids that were not present, with the wall-clock time of the cancel; createItem
	 * checks them, and any hit clears the whole map.
	 */
	private HashMap<StreamItemId, Long> missedRemovals = new HashMap<StreamItemId, Long>();
	/**
	 * Removal times recorded when removeItem notifies the wear side; consumeRemovalTime reads one
	 * and then clears them all.
	 */
	private HashMap<StreamItemId, Long> removalTimes = new HashMap<StreamItemId, Long>();

	public StreamManager(Context context, WearableManager client, NotificationSink nm) {

		this.context = context;
		this.index = ReadStateTracker.getInstance();
		this.grouper = new GroupedItemStore();
		this.nodeClient = client;
		// attach runs onUpdate before registering; at this point items is still empty, so the
		// muted-app pass dismisses nothing.
		attach(nm);
	}

	/**
	 * determine if the node has already been created
	 */
	public boolean isNodeReady() {
		// Passes true, so a call made before the node is known also tries to fetch it.
		return (getLocalNode(true) != null);
	}
	
	/**
	 * Returns the cached local node. When no node is cached yet and waitIfNecessary is set,
	 * the local node is requested from the node manager first.
	 *
	 * @param waitIfNecessary whether to request the node if it is not known yet
	 */
	private Node getLocalNode(boolean waitIfNecessary) {
		if (waitIfNecessary) {
			synchronized (nodeLock) {
				// Checked inside nodeLock so that concurrent callers fetch at most once; on
				// failure localNode stays null and the next waiting call tries again.
				if (localNode == null) {
					try {
						localNode = nodeClient.getNodeManager().getLocalNode();
					} catch (RemoteException e) {
						StreamLog.logException(TAG, "Error getting local node", e);
					} catch (WearableException e) {
						StreamLog.logException(TAG, "Error getting local node", e);
					}
				}
			}
		}
		// With waitIfNecessary false, the cached value is returned without locking and may still
		// be null.
		return localNode;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private String getCreatorNodeId(Notification nf) {
		// Uses only the cached node; setItem has already fetched it, so on that path it is
		// non-null here.
		Node localNode = getLocalNode(false);
		if (localNode == null) {
			StreamLog.logDebug(TAG, "Node is not initialized yet, do nothing");
			return null;
		}
		String id = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			// The creator id extra defaults to the local node id, so notifications without the
			// extra count as local ones; below HONEYCOMB_MR1 the result is null.
			id = NotificationCompat.getExtras(nf).getString("com.baidu.wear.common.stream.CREATOR_NODE_ID", localNode.getId());
		}
		return id;
	}

	public static StreamManager getInstance() {
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private String resolvePackageName(String packageName, Notification nf) {
		// Only notifications posted by this app itself are checked for a remote package name
		// extra; every other package name is returned unchanged.
		if (this.context.getPackageName().equals(packageName)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				return NotificationCompat.getExtras(nf).getString("com.baidu.wear.common.stream.REMOTE_PACKAGE_NAME", packageName);
			}
		}
		return packageName;
	}

	private static final int BITMAP_MAX_WIDTH = 640;
	private static final int BITMAP_MAX_HEIGHT = 400;

	private static Bitmap scaleBitmap(Bitmap b) {
		Bitmap scaled;
		// Scaling is triggered when either side is over the bound: 800x300 is scaled, while
		// 640x400 is returned as the same object.
		if (b.getWidth() > BITMAP_MAX_WIDTH || b.getHeight() > BITMAP_MAX_HEIGHT) {
			scaled = BitmapUtils.scaleBitmap(b, BITMAP_MAX_WIDTH, BITMAP_MAX_HEIGHT);
			StreamLog.logInfo(TAG, "scaling large bitmap: " + b.getWidth() + "x" + b.getHeight() + " -> " + scaled.getWidth() + "x" + scaled.getHeight());
		} else {
			scaled = b;
		}
		return scaled;
	}

	/**
	 * Scales the big picture, the large icon and the wearable background in place inside the
	 * notification's extras, then recurses into each wearable page.
	 */
	static void scaleBitmaps(Notification nf) {
		Bundle extras = NotificationCompat.getExtras(nf);
		// Scale down picture in Big Style notifications
		Bitmap picture = (Bitmap) extras
				.getParcelable(Notification.EXTRA_PICTURE);
		if (picture != null) {
			final Bitmap scaledPicture = scaleBitmap(picture);
			extras.putParcelable(Notification.EXTRA_PICTURE, scaledPicture);
		}
		// Since API 23 the large icon may be an Icon rather than a Bitmap; only a Bitmap is scaled.
		Object largeIconExtra = extras.getParcelable(Notification.EXTRA_LARGE_ICON);
		if (largeIconExtra instanceof Bitmap) {
			final Bitmap scaledIcon = scaleBitmap((Bitmap) largeIconExtra);
			extras.putParcelable(Notification.EXTRA_LARGE_ICON, scaledIcon);
		}

		// Scale down background and background images of child notifications
		NotificationCompat.WearableExtender ss = new NotificationCompat.WearableExtender(nf);
		Bitmap background = ss.getBackground();
		if (background != null) {
			final Bitmap scaledBackground = scaleBitmap(background);
			// The background is written back through NotificationUtils rather than through the
			// extender's own extras.
			NotificationUtils.setBackgroundImage(nf, scaledBackground);
		}

		for (Notification cb : ss.getPages()) {
			scaleBitmaps(cb);
		}
	}
	
	private void clearViewsIfNeeded(Notification n) {
		if (stripRemoteViews) {
			clearViews(n);
		}
	}

	private void notifyChange(StreamChangeEvent evt, boolean notifyWear) {
		// Empty events are dropped here, so callers can pass an event to this method without
		// checking it first.
		if (evt.hasChanges()) {
			StreamLog.logInfo(TAG, "notifyChange: " + evt.toString());

			// Iterates a snapshot of the copy-on-write list, so a listener added during dispatch
			// is not called for this event.
			for (StreamItemChangeListener l : listeners) {
				l.onItemChanged(evt, notifyWear);
			}
		}
	}

	/**
	 * Removes an entry under the lock and notifies listeners; records the removal time
	 * when the wear side is to be notified.
	 */
	public void removeItem(StreamItemEntryId id, boolean notifyWear, boolean reorder) {
		synchronized (this.lock) {
			StreamItemEntry oldEntry = items.get(id);
			if (oldEntry != null) {
				StreamChangeEvent evt = new StreamChangeEvent();
				if (notifyWear) {
					// The id's own timestamp is preferred; ids built with timestamp 0, such as the
					// one from onNotificationCancel, get the current time instead.
					long initialPostTime = id.timestamp;
					if (initialPostTime > 0) {
						removalTimes.put(id, initialPostTime);
					} else {
						removalTimes.put(id, System.currentTimeMillis());
					}
				}
				// The entry is removed before listeners are told, so they observe the updated
				// maps.
				removeItemEntry(id, evt, reorder);
				notifyChange(evt, notifyWear);
			} else {
				StreamLog.logInfo(TAG, " removeItem is already remove: " + id + " isNeedSync: " + notifyWear);
			}
		}
	}

	/**
	 * Removes the entry from both maps and the tracker, then updates the top level: an ungrouped
	 * entry leaves it directly, while a grouped one causes its group to be rebuilt without the
	 * entry, or dropped when it is left empty.
	 */
	private void removeItemEntry(StreamItemEntryId id, StreamChangeEvent changeEvent, boolean reorder) {
		StreamItemEntry oldEntry = items.get(id);
		if (oldEntry != null) {
			items.remove(id);
			itemIndex.remove(id);
			index.forgetItem(id);
			changeEvent.addRemoved(oldEntry);
			// The reorder argument is passed through here; removeFromTopLevel or updateTopLevel
			// may additionally set reorder on the same event.
			changeEvent.setSortChanged(reorder);

			if (oldEntry.getGroupId() == null) {
				removeFromTopLevel(oldEntry, changeEvent);
			} else {
				StreamItemGroup group = groups.get(oldEntry.getGroupId());
				if (group == null) {
					StreamLog.logInfo(TAG, "Skipping removal of stream item group due to no such group.");
				} else {
					StreamItemGroup.Builder builder = group.toBuilder();
					builder.removeMember(oldEntry);
					// A group with no members left is removed from both the map and the top-level
					// list, rather than kept empty.
					if (builder.isEmpty()) {
						groups.remove(group.getGroupId());
						removeFromTopLevel(group, changeEvent);
					} else {
						updateTopLevel(builder.build(), changeEvent);
					}
				}
			}
		}
	}

	private void removePackageItems(String packageName) {
		synchronized (this.lock) {
			StreamChangeEvent evt = new StreamChangeEvent();
			Set<StreamItemEntryId> keys = items.keySet();
			List<StreamItemEntryId> matched = new ArrayList<StreamItemEntryId>();
			// Every key from this package is collected first, then each entry is removed.
			for (StreamItemEntryId id : keys) {
				if (id.packageName.equals(packageName)) {
					matched.add(id);
				}
			}
			for (StreamItemEntryId id : matched) {
				StreamItemEntry oldEntry = items.get(id);
				if (oldEntry != null) {
					removeItemEntry(oldEntry.getEntryId(), evt, false);
				}
			}
			// Sent with notifyWear true; a package with no entries yields an empty event, which
			// notifyChange drops.
			notifyChange(evt, true);
		}
	}

	private void removeFromTopLevel(StreamItem item, StreamChangeEvent evt) {
		ArrayList<StreamItem> sortedItems = grouper.onRemoved(item);
		// Null from the grouper means the order is unchanged, so matching ids are removed by index
		// from the current list.
		if (sortedItems == null) {
			for (int i = 0; i < topLevelItems.size(); ++i) {
				if (topLevelItems.get(i).getId().equals(item.getId())) {
					topLevelItems.remove(i);
				}
			}
		} else {
			topLevelItems = sortedItems;
			// The reorder flag is set only when the grouper supplies a new list.
			evt.setReorder(true);
		}
		// The item is reported as a removed top-level item in both branches.
		evt.addRemovedTopLevel(item);
	}

	/**
	 * Re-sorts a group's members when needed and puts the item into the top-level list.
	 */
	private void updateTopLevel(StreamItem item, StreamChangeEvent evt) {
		StreamItem topItem = item;
		if (item.isGroup()) {
			StreamItemGroup group = (StreamItemGroup) item;
			// A non-null result from the grouper replaces the group's members with the sorted
			// order before the group is stored back into groups.
			ArrayList<StreamItemEntry> items = grouper.getSortedItems(group);
			if (items != null) {
				StreamItemGroup.Builder builder = group.toBuilder();
				builder.replaceMembers(items);
				topItem = builder.build();
			}
			groups.put((StreamItemGroupId) topItem.getId(), (StreamItemGroup) topItem);
		}

		ArrayList<StreamItem> sortedItems = grouper.onAdded(topItem);
		if (sortedItems == null) {
			// Without a new sorted list, the existing entry with the same id is replaced in place;
			// the loop stops at the first match.
			for (int i = 0; i < topLevelItems.size(); ++i) {
				if (topLevelItems.get(i).getId().equals(topItem.getId())) {
					topLevelItems.set(i, topItem);
					break;
				}
			}
		} else {
			topLevelItems = sortedItems;
			evt.setReorder(true);
		}
		evt.addModifiedTopLevel(topItem);
	}

	public static void setInstance(StreamManager mgr) {
		// A second registration throws, so only one instance can ever be published.
		if (instance != null) {
			throw new IllegalStateException("Cannot register two instances of StreamManager");
		}
		instance = mgr;
	}

	public StreamItem setItem(String packageName, String tag, int id, Notification n,
							  long postTime, String chosenLabel, String androidKey,
							  boolean isHighPeriority, boolean notifyWear) {
		// Returns null, with no change, when the node cannot be fetched, when the sink's
		// postNotification returns nonzero, or when createItem suppresses the post.
		if (getLocalNode(true) == null) {
			StreamLog.logInfo(TAG, "setItem : Node is not initialized yet, do nothing");
			return null;
		}
		String resolvedPackageName = resolvePackageName(packageName, n);
		if (sourceListener.postNotification(packageName, tag, n, resolvedPackageName) != 0) {
			return null;
		}
		// Stripping and scaling mutate the Notification object itself before it is stored in an
		// entry.
		clearViewsIfNeeded(n);
		scaleBitmaps(n);

		final StreamChangeEvent evt = new StreamChangeEvent();
		StreamItemEntry entry;
		// Creation and listener dispatch happen under the same lock, so listeners see each post's
		// changes in order.
		synchronized (this.lock) {
			entry = createItem(packageName, tag, id, n, resolvedPackageName, chosenLabel, postTime, evt, androidKey, isHighPeriority);
			if (evt.hasChanges()) {
				notifyChange(evt, notifyWear);
			}
		}
		return entry;
	}

	private StreamItemEntry createItem(String packageName, String tag, int id, Notification n,
									   String resolvedPackageName, String chosenLabel, long when,
									   StreamChangeEvent evt, String androidKey, boolean isHighPeriority) {

		// A removal recorded for this item shortly before it is posted suppresses the item
		StreamItemEntryId entryId = new StreamItemEntryId(packageName, tag, id, when);
		// A cancel that arrived for this id before its post suppresses the post if the two are
		// close in time.
		if (missedRemovals.get(entryId) != null) {
			// Example: a cancel recorded at 1000 ms and a post at 1300 gives delta 300, which is
			// at most 500, so the post is dropped; a post at 1600 gives 600 and is kept.
			long delta = System.currentTimeMillis() - missedRemovals.get(entryId);
			// Iterates over a copy of the keys; the effect is that every recorded missed removal
			// is cleared, not only this one.
			List<StreamItemId> idList = new ArrayList<StreamItemId>(missedRemovals.keySet());
			try {
				for (int i = 0; i < idList.size(); i++) {
					StreamItemId badStreamId = idList.get(i);
					missedRemovals.remove(badStreamId);
				}
			} catch (Exception e) {
				StreamLog.logException(TAG, "Error clearing miss-removal items", e);
			}

			if (delta <= 500) {
				StreamLog.logInfo(TAG, "skipping set items due to previous missed removal");
				return null;
			}
		}

		StreamItemEntry oldItem = items.get(entryId);
		// For a replacement, both the creation time and the ongoing time are taken from the old
		// entry's creation time; a new entry gets 0 for both.
		long creationTime = oldItem == null ? 0 : oldItem.getCreationTime();
		long lastOnGoingTime = oldItem == null ? 0 : oldItem.getCreationTime();
		String nodeId = getCreatorNodeId(n);

		StreamItemGroupId oldParent = null;
		if (oldItem != null) {
			// The old entry leaves the maps here but stays in the tracker until trackItem is
			// called for the new entry below.
			items.remove(entryId);
			itemIndex.remove(entryId);
			oldParent = oldItem.getGroupId();
		} 

		// The local flag compares the creator id with the cached local node id, which setItem has
		// ensured is present.
		StreamItemEntry newItem = new StreamItemEntry(
				nodeId,
				this.localNode.getId().equals(nodeId),
				entryId,
				n,
				when,
				resolvedPackageName,
				chosenLabel,
				creationTime,
				lastOnGoingTime,
				androidKey,
				isHighPeriority);

		items.put(entryId, newItem);
		itemIndex.put(entryId, newItem);
		this.index.trackItem(newItem);
		evt.addModified(newItem);

		// The replacement moved to a different group, so the old group is rebuilt without the old
		// entry or removed when left empty; e.g. an entry moving from group A to group B leaves A
		// here and joins B below.
		if (oldParent != null && !oldParent.equals(newItem.getGroupId())) {
			/** 
			 * The new notification has a different group id,
			 * so the old notification leaves its previous group
			 */
			StreamItemGroup oldGroup = this.getGroup(oldParent);
			StreamItemGroup.Builder builder = oldGroup.toBuilder().removeMember(oldItem);
			if (builder.isEmpty()) {
				groups.remove(oldParent);
				this.removeFromTopLevel(oldGroup, evt);
			} else {
				this.updateTopLevel(builder.build(), evt);
			}
		}
		
		// The old entry was top-level but its replacement is grouped, so the old top-level row has
		// to go.
		if (newItem.getGroupId() != null && oldItem != null && oldParent == null) {
			/** 
			 * If replacement notification has a group id, the original notification will no longer be displayed,
			 * then it should be removed from top level
			 */
			this.removeFromTopLevel(oldItem, evt);
		}

		if (newItem.getGroupId() == null) {
			// Regular single item
			this.updateTopLevel(newItem, evt);
		} else {
			// For group notification item
			StreamItemGroupId newGroupId = newItem.getGroupId();
			StreamItemGroup newGroup = this.getGroup(newGroupId);
			if (newGroup != null) {
				StreamItemGroup.Builder builder = newGroup.toBuilder();
				// When the replacement stays in the same group, the old member is removed first so
				// the group does not hold both versions.
				if (newGroupId.equals(oldParent)) {
					/**
					 * The replaced notification was in the same group,
					 * so remove it from the group before adding the new one
					 */
					builder.removeMember(oldItem);
				}
				newGroup = builder.addMember(newItem).build();
			} else {
				// The first member of a new group creates that group; updateTopLevel then stores
				// it in groups.
				newGroup = new StreamItemGroup.Builder(newGroupId).addMember(newItem).build();
			}
			this.updateTopLevel(newGroup, evt);
		}
		return newItem;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void clearViews(Notification n) {
		// On older API levels this only logs, and the views are cleared anyway.
		if (Build.VERSION.SDK_INT < 16) {
			StreamLog.logInfo(TAG, "Should be run at least on Jelly Bean");
		}
		n.tickerView = null;
		n.contentView = null;
		n.bigContentView = null;
		NotificationCompat.WearableExtender ss = new NotificationCompat.WearableExtender(n);
		// Wearable pages carry their own views, so each page is cleared recursively.
		for (Notification cb : ss.getPages()) {
			clearViews(cb);
		}
	}

	public void addListener(StreamItemChangeListener l) {
		listeners.add(l);
	}

	public void cancelItem(StreamItemId id, boolean notifyWear, boolean reorder) {
		synchronized (this.lock) {
			// A known entry is dismissed; an unknown id is recorded as a missed removal so that a
			// post arriving shortly afterwards is suppressed.
			if (id instanceof StreamItemEntryId) {
				StreamItemEntry item = getItem((StreamItemEntryId) id);
				if (item != null) {
					dismissItem(item, false, notifyWear, reorder);
				} else {
					missedRemovals.put(id, System.currentTimeMillis());
				}

			} else if (id instanceof StreamItemGroupId) {
				StreamItemGroup group = getGroup((StreamItemGroupId) id);
				if (group != null) {
					// Group dismissal dismisses each member, and each member's removal updates or
					// removes the group through removeItemEntry.
					Iterable<StreamItemEntry> members = group.getAllMembers();
					for (StreamItemEntry entry : members) {
						dismissItem(entry, false, notifyWear, reorder);
						StreamLog.logInfo(TAG, "Cancel group member due to group dismissal: " + entry.getEntryId());
					}
				} else {
					missedRemovals.put(id, System.currentTimeMillis());
				}
			}
		}
	}

	public StreamItemGroup getGroup(StreamItemGroupId id) {
		synchronized (this.lock) {
			return groups.get(id);
		}
	}

	public StreamItemEntry getItem(StreamItemEntryId id) {
		synchronized (this.lock) {
			return items.get(id);
		}

	}

	/**
	 * Returns -1 when nothing was recorded for the id; otherwise it returns the recorded time and
	 * clears every recorded removal time, not just this one.
	 */
	public long consumeRemovalTime(StreamItemEntryId id) {
		synchronized (this.lock) {
			long removalTime = -1;
			if (removalTimes.get(id) != null) {
				removalTime = removalTimes.get(id);
				List<StreamItemId> objIdList = new ArrayList<StreamItemId>(removalTimes.keySet());

				try {
					for (int i = 0; i < objIdList.size(); i++) {
						StreamItemId removeId = objIdList.get(i);
						removalTimes.remove(removeId);
					}
				} catch (Exception e) {
					StreamLog.logException(TAG, "Error clearing deleted-removal items", e);
				}
			}

			return removalTime;
		}
	}

	public ArrayList<StreamItemEntry> getItems() {
		synchronized (this.lock) {
			// Returns a copy, so callers can iterate without holding the lock.
			return new ArrayList<StreamItemEntry>(items.values());
		}
	}

	void onNotificationCancelAll(String packageName) {
		StreamLog.logInfo(TAG, "onNotificationCancelAllDirect: " + packageName);
		removePackageItems(packageName);
	}

	void onNotificationCancel(String packageName, String tag, int id) {
		// Built with timestamp 0, so removeItem records the current time as the removal time.
		StreamItemEntryId key = new StreamItemEntryId(packageName, tag, id, 0);
		StreamLog.logInfo(TAG, "onNotificationCancelDirect: " + key);
		removeItem(key, true, false);
	}

	@SuppressLint("NewApi")
	void onNotificationPosted(StatusBarNotification n) {
		StreamLog.logInfo(TAG, "onNotificationPosted: " + n);

		String androidKey = null;
		// The key is read by reflection on API 20 and above; on failure it stays null, and
		// dismissItem later cancels by package, tag and id.
		if (Build.VERSION.SDK_INT >= 20) {
			try {
				androidKey = (String) n.getClass().getMethod("getKey").invoke(n);
			} catch (Exception e) {
				StreamLog.logWarning(TAG, " onNotificationPosted ", e);
			}
		}

		// The app-name extra on the notification wins; the installed app label is the fallback.
		String chosenLabel = NotificationUtils.getAppNameExtra(n.getNotification());
		if (TextUtils.isEmpty(chosenLabel)) {
			chosenLabel = NotificationUtils.getAppLabel(this.context, n.getPackageName());
		}
		// Both posting paths pass high priority and notify the wear side.
		this.setItem(n.getPackageName(), n.getTag(), n.getId(), n.getNotification(), n.getNotification().when, chosenLabel, androidKey, true, true);
	}

	void onNotificationPostedDirect(String packageName, String tag, int id, Notification n) {
		StreamLog.logInfo(TAG, "onNotificationPostedDirect: " + n);
		String chosenLabel = NotificationUtils.getAppLabel(this.context, packageName);
		this.setItem(packageName, tag, id, n, n.when, chosenLabel, null, true, true);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	void onNotificationRemoved(StatusBarNotification n) {
		StreamLog.logInfo(TAG, "onNotificationRemoved: " + n);

		String pkg = n.getPackageName();
		final String tag = n.getTag();
		final int id = n.getId();
		long when = n.getNotification().when;
		// The notification's when value becomes the id's timestamp, which removeItem then records
		// as the removal time.
		this.removeItem(new StreamItemEntryId(pkg, tag, id, when), true, false);
	}

	@Override
	public void onUpdate() {
		// handle app ignore
		Set<String> mutedApps = MutedAppsList.getInstance().getMutedApps();
		// With no muted apps there is nothing to do and the lock is not taken.
		if (mutedApps != null && !mutedApps.isEmpty()) {
			synchronized (this.lock) {
				// A snapshot of the keys is used because dismissItem removes from items during
				// this loop.
				Object[] keys = this.items.keySet().toArray();
				for (int i = keys.length - 1; i >= 0; i--) {
					StreamItemEntryId key = (StreamItemEntryId) keys[i];
					if (mutedApps.contains(key.packageName)) {
						StreamItemEntry oldEntry = items.get(key);
						if (oldEntry != null) {
							dismissItem(oldEntry, false, true, false);
						}
					}
				}
			}
		}
	}

	public void attach(NotificationSink sink) {
		this.sourceListener = sink;
		// The muted-app pass runs before the callback is registered with the sink.
		onUpdate();
		this.sourceListener.registerCallback(this);
	}

	public void dismissItem(StreamItemEntry item, boolean isClear, boolean notifyWear, boolean reorder) {

		try {
			// The delete intent is sent when the side-channel flag is set, or when the
			// notification has a delete intent and isClear is false; any exception is only logged.
			if (NotificationCompat.getExtras(item.getNotification()).getBoolean("android.support.useSideChannel") ||
					item.getNotification().deleteIntent != null && !isClear) {
				item.getNotification().deleteIntent.send();
			}
		} catch (Exception e) {
			StreamLog.logWarning(TAG, " dismissStreamItemEntry ", e);
		} finally {
			removeItem(item.getEntryId(), notifyWear, reorder);
			String keyId = item.getExtraInfo();
			// Entries with extra info are cancelled by that key; the others are cancelled by
			// package, tag and id.
			if (keyId == null) {
				NotificationCollectorService.requestCancel(context, item.getEntryId().packageName, item.getEntryId().tag
						, item.getEntryId().id);
			} else {
				NotificationCollectorService.requestCancelByKey(context, keyId);
			}
		}
	}
}
