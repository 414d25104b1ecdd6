package com.baidu.wear.common.stream;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.PutDataMapRequest;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Keeps the list of apps with notifications muted in
 * {@link SharedPreferences}, merged with any pending operations that have
 * not finished syncing yet. Changes to the muted apps are synced in order.
 */
public class MutedAppsList implements DataChangeListener {

    /**
     * Called from notifyListeners while the shared lock is held, so an implementation should
     * return quickly. It may call getMutedApps on the same thread because the lock is reentrant.
     */
    public static interface MutedAppsListener {
        void onMutedAppsChanged();
    }

    /**
     * Every muted package is stored here. Packages not installed on this device are also copied to
     * the companion file.
     */
    private static final String PREFS_LOCATION = "muted_apps";
    /**
     * Holds only those muted packages that the package manager reports as not installed here,
     * under the same key.
     */
    private static final String COMPANION_PREFS_LOCATION = "companion_muted_apps";
    private static final String TAG = "MutedAppsList";
    private static final String KEY_MUTED_APPS = "key_muted_apps";
    
    // type 1 adds the package to the muted list, type 2 removes it
    private static class PendingOperation {
        final int type;
        final String packageName;

        PendingOperation(int type, String packageName) {
            this.type = type;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("Operation{");
            b.append("type:");
            b.append(type);
            b.append(", packageName:");
            b.append(packageName);
            b.append("}");
            return b.toString();
        }
    }

    private static MutedAppsList instance;
    /**
     * Static, so one lock guards instance creation, the preference edits, the pending queue and
     * listener iteration.
     */
    private static final Object lock = new Object();
    private final SharedPreferences companionMutedAppsPrefs;
    private final SharedPreferences mutedAppsPrefs;
    private final DataManager client;
    private final Set<MutedAppsListener> listeners = new HashSet<MutedAppsListener>();
    private boolean syncing;
    /**
     * FIFO of requested changes. The head is the one being synced, and it is removed when its
     * result arrives, whether it succeeded or not.
     */
    private final LinkedList<PendingOperation> pendingOperations = new LinkedList<PendingOperation>();
    private final Context context;

    /**
     * Starts an asynchronous fetch at once. The local lists are filled later through the data item
     * callbacks, not here.
     */
    private MutedAppsList(Context context, DataManager client) {
        this.context = context;
        this.client = client;
        mutedAppsPrefs = this.context.getSharedPreferences(PREFS_LOCATION,
                Context.MODE_PRIVATE);
        companionMutedAppsPrefs = this.context.getSharedPreferences(COMPANION_PREFS_LOCATION,
                Context.MODE_PRIVATE);
        refreshFromServer();
    }

    /**
     * Copies the stored set before changing it, because the set returned by getStringSet must not
     * be modified in place. A type other than 1 or 2 leaves the set unchanged but still commits.
     * Below Honeycomb nothing is stored. commit writes synchronously.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyOperation(PendingOperation op) {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                HashSet<String> muteApps = new HashSet<String>(mutedAppsPrefs.getStringSet(
                        KEY_MUTED_APPS, new HashSet<String>()));
                if (op.type == 1) {
                    muteApps.add(op.packageName);
                } else if (op.type == 2) {
                    muteApps.remove(op.packageName);
                }
                mutedAppsPrefs.edit().putStringSet(KEY_MUTED_APPS, muteApps).commit();
            }
        }
    }
    
    /**
     * Same as applyOperation, but for the companion file.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyCompanionOperation(PendingOperation op) {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                HashSet<String> muteApps = new HashSet<String>(companionMutedAppsPrefs.getStringSet(
                        KEY_MUTED_APPS, new HashSet<String>()));
                if (op.type == 1) {
                    muteApps.add(op.packageName);
                } else if (op.type == 2) {
                    muteApps.remove(op.packageName);
                }
                companionMutedAppsPrefs.edit().putStringSet(KEY_MUTED_APPS, muteApps).commit();
            }
        }
    }

    /**
     * Get the statically initialized instance. Note that this is not
     * asynchronous, and is not guaranteed to have refreshed data.
     * 
     * @return An instance of MutedAppsList.
     */
    public static MutedAppsList getInstance() {
        // Returns null until initializeInstance has run, so callers must check.
        synchronized (lock) {
            if (instance == null) {
                StreamLog.logDebug("MutedAppsList",
                        "initializeInstance has not been called yet. Returning null instance.");
            }
            return instance;
        }
    }

    /**
     * Reads the package name from the last URI path segment. For example, a path ending in
     * "/mutedapps/com.example.app" gives "com.example.app".
     */
    private String packageNameOf(DataItem dataItem) {
        return dataItem.getUri().getLastPathSegment();
    }

    /**
     * packageNameOf relies on the package name being the last segment of this path.
     */
    private String buildMutedUri(String packageName) {
        return PathUtils.buildPath("mutedapps", "/" + packageName);
    }

    // Requests the latest data items so that changes are applied locally
    // through the data item callbacks.
    private void refreshFromServer() {
        client.getDataItemsAsync(new DataResultCallback<List<DataItem>>() {
            @Override
            public void onResult(ResultSupplier<List<DataItem>> result) {
                // we do nothing here because onDataItemAdded and
                // onDataItemDeleted are where we actually handle the work.
            }
        });
    }

    /**
     * Initialize the static instance of MutedAppsList.
     * 
     * @param context A context to use for getting resources.
     * @param client The client to sync this list to.
     * @return An instance of MutedAppsList.
     */
    public static MutedAppsList initializeInstance(Context context, DataManager client) {
        // Later calls return the first instance and ignore their context and client.
        if (instance == null)
            synchronized (lock) {
                if (instance == null)
                    instance = new MutedAppsList(context, client);
            }
        return instance;
    }

    /**
     * Always removes the queue head, so results must arrive in the order the syncs were started.
     * On an empty queue, removeFirst throws NoSuchElementException. The operation reaches local
     * prefs only when result.get succeeds. On failure it is logged and dropped, and getMutedApps
     * stops reporting it.
     */
    private void onSyncComplete(ResultSupplier<DataItem> result) {
        PendingOperation op;
        synchronized (lock) {
            syncing = false;
            op = pendingOperations.removeFirst();
            if (!pendingOperations.isEmpty()) {
                syncNextOperation();
            }
        }
        try {
            result.get();
            applyOperation(op);
        } catch (RemoteException e) {
            StreamLog.logWarning(TAG, "Error syncing op " + op, e);
        } catch (WearableException e) {
            StreamLog.logWarning(TAG, "Error syncing op " + op, e);
        }
    }

    private void notifyListeners() {
        synchronized (lock) {
            for (MutedAppsListener listener : new HashSet<MutedAppsListener>(listeners)) {
                listener.onMutedAppsChanged();
            }
        }

    }

    /**
     * Sends only the queue head, since the loop breaks after its first pass. Type 1 is put for the
     * watch with putDataItem and type 2 deleted with deleteDataItemAsync, and both report to onSyncComplete. On
     * an empty queue nothing is sent, but syncing is still set.
     */
    private void syncNextOperation() {
        synchronized (lock) {
            syncing = true;
            for (PendingOperation op : pendingOperations) {
                final int opType = op.type;
                PutDataMapRequest uri = PutDataMapRequest.create(buildMutedUri(op.packageName));
                if (opType == 1) {
                    WearableManager.getInstance(context).getDataManager()
                            .putDataItem(uri.asPutDataRequest(), new DataResultCallback<DataItem>() {
                                @Override
                                public void onResult(ResultSupplier<DataItem> result) {
                                    onSyncComplete(result);
                                }
                            });
                } else if (opType == 2) {
                    WearableManager.getInstance(context).getDataManager()
                            .deleteDataItemAsync(buildMutedUri(op.packageName),
                                    new DataResultCallback<DataItem>() {
                                        @Override
                                        public void onResult(ResultSupplier<DataItem> result) {
                                            onSyncComplete(result);
                                        }

                                    });
                }
                // take the first one
                break;
            }
        }
    }

    /**
     * Returns the set of apps that the user has muted. Includes any
     * muted apps that have not yet completed syncing.
     * 
     * @return A set of package names that correspond to the apps that
     *         have been muted. Modifying the set returned by this method will
     *         not effect the actual set of muted applications.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getMutedApps() {
        return loadMutedApps(mutedAppsPrefs);
    }
    
    /**
     * Takes the stored set and replays pending operations in queue order, so the last request for
     * a package wins. For example, stored {a} with pending [unmute a, mute a] gives {a}. Returns a
     * new set on each call. Below Honeycomb only pending operations count.
     */
    @SuppressLint("NewApi")
    private Set<String> loadMutedApps(SharedPreferences mutedAppPrefs) {
        synchronized (lock) {
            Set<String> apps = new HashSet<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                apps.addAll(mutedAppPrefs.getStringSet(KEY_MUTED_APPS,
                        new HashSet<String>()));
            }
            if (!pendingOperations.isEmpty()) {
                for (PendingOperation op : pendingOperations) {
                    if (op.type == 1) {
                        apps.add(op.packageName);
                    } else if (op.type == 2) {
                        apps.remove(op.packageName);
                    }
                }
            }
            return apps;
        }
    }
    
    /**
     * Request to mute an app.
     * 
     * @param packageName The package name of the app to mute.
     */
    public void mute(String packageName) {
        synchronized (lock) {
            // Queued before syncing, so getMutedApps shows the change before the remote result
            // arrives.
            pendingOperations.addLast(new PendingOperation(1, packageName));
            if (!syncing) {
                syncNextOperation();
            }
        }
    }

    /**
     * Request to be notified when the list of muted apps changes.
     * 
     * @param listener A listener to be notified of changes to the muted apps
     *            list. A listener should be removed when it is no longer
     *            paying attention to changes. removeListener() may be called
     *            at any time to remove the listener.
     * @see #removeListener(MutedAppsListener)
     */
    public void addListener(MutedAppsListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }


    /**
     * Request to unmute an app.
     * 
     * @param packageName The package name of the app to unmute.
     */
    public void unmute(String packageName) {
        synchronized (lock) {
            // As with mute, the change is visible through getMutedApps at once.
            pendingOperations.addLast(new PendingOperation(2, packageName));
            if (!syncing) {
                syncNextOperation();
            }
        }
    }

    /**
     * Request that no further notifications about changes to the muted app list
     * occur.
     * 
     * @param listener The listener that shouldn't be notified any more.
     * @see #addListener(MutedAppsListener)
     */
    public void removeListener(MutedAppsListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * The main list always gets the package. The companion list gets it too when the package is
     * not installed here. Listeners run only after both commits.
     */
    @Override
    public void onDataItemAdded(DataItem dataItem) {
        String packageName = packageNameOf(dataItem);
        PendingOperation operation = null;
        if (isPackageMissing(packageName)) {
            operation = new PendingOperation(1, packageName);
            applyCompanionOperation(operation);
        }
        operation = new PendingOperation(1, packageName);
        applyOperation(operation);
        notifyListeners();
    }

    /**
     * Mirror of onDataItemAdded that removes the package instead.
     */
    @Override
    public void onDataItemDeleted(DataItem dataItem) {

        PendingOperation operation = null;
        String packageName = packageNameOf(dataItem);
        if (isPackageMissing(packageName)) {
            operation = new PendingOperation(2, packageName);
            applyCompanionOperation(operation);
        }
        operation = new PendingOperation(2, packageName);
        applyOperation(operation);
        notifyListeners();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case counts as missing.
     */
    private boolean isPackageMissing(String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo == null;
        } catch (PackageManager.NameNotFoundException e) {
            // not on the phone, make sure that it goes to our companion muted
            // apps list
            return true;
        }
    }

}
