/*
 * Collects, on a background thread, the current watch face and the available and hidden watch
 * faces from the wearable data store, then posts them to a Handler. runInBackground first reads
 * the current-selection item, from the given node's URI when a node id is set. It then scans all
 * data items, building preview info for watch face items whose authority equals the node id and
 * parsing components from hidden-watch-face paths. onPostExecute passes the result to
 * deliverResult, which sends message 1002 unless the task was cancelled or the handler is gone.
 */
package com.baidu.wear.app.watchface;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.utils.ListSortUtil;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;

/**
 * An async task that populates information about the available watch face apps.
 */
public class FetchWatchFaceInfoTask extends AsyncTask<Void, Void, WatchFaceInfoResult> {

  /**
   * Held weakly so a pending task does not keep the receiving handler, and whatever it references,
   * from being garbage-collected. deliverResult drops the result if the handler has been
   * collected.
   */
  private final WeakReference<Handler> handlerRef;
  /**
   * Taken from the application at construction, so the task holds no reference to the caller's
   * activity.
   */
  private final Context context = WearApplication.getInstance().getApplicationContext();
  /**
   * Used both to address the current-selection item and as the authority every listed watch face
   * item must equal in isForNodeId.
   */
  private final String nodeId;

  public FetchWatchFaceInfoTask(Handler handler, String nodeId) {
    this.handlerRef = new WeakReference<Handler>(handler);
    this.nodeId = nodeId;
  }

  /**
   * Reads the fields one watch face item publishes: package, activity class, optional companion
   * config action, rank, display name and preview asset. PackageManager is queried only when an
   * action is present, so items without one get hasCompanion false. The last constructor argument
   * is the key name of the preview asset, not the asset itself.
   */
  private WatchFacePreviewInfo buildPreviewInfo(DataItem item) {
    DataMapItem dataMap = DataMapItem.fromDataItem(item);
    DataMap config = dataMap.getDataMap();
    Uri uri = item.getUri();
    String packageName = config.getString("KEY_WATCH_FACE_PACKAGE");
    String clazz = config.getString("KEY_WATCH_FACE_ACTIVITY");
    String actionCompanionConfig =
        config.getString("KEY_WATCH_FACE_CONFIG_ACTION_COMPANION");
    double rank = config.getDouble("KEY_WATCH_FACE_RANK");
    boolean hasCompanion = false;
    if (actionCompanionConfig != null) {
      hasCompanion = WatchFaceHelper.hasCompanionActivity(
          context, packageName, actionCompanionConfig);
    }
    String displayName = config.getString("KEY_WATCH_FACE_DISPLAYED_NAME");
    Asset previewIcon = config.getAsset("KEY_WATCH_FACE_PREVIEW");

    StringBuilder log = new StringBuilder()
        .append("Watch face ").append(displayName)
        .append(" - package: ").append(packageName)
        .append(", class: ").append(clazz);
    if (actionCompanionConfig != null) {
      log.append(", config action: ").append(actionCompanionConfig);
    }
    Logger.logVerbose("WatchFace", log.toString());
    return new WatchFacePreviewInfo(new ComponentName(packageName, clazz), actionCompanionConfig,
        hasCompanion, displayName, previewIcon, rank, uri,
        "KEY_WATCH_FACE_PREVIEW");
  }

  private ComponentName fetchCurrentComponent() {
    String path = PathUtils.buildPath("watch_face_current", "/current");

    Uri uri = null;
    if (this.nodeId != null) {
      uri = Uri.parse("wear://" + this.nodeId + path);
    } else {
      uri = DataManager.buildUri(path);
    }

    DataItem item = null;
    Logger.logDebug("WatchFace", "get current watch face uri : " + uri.toString());
    try {
      item = WearableManager.getInstance(context).getDataManager().getDataItem(uri);
    } catch (RemoteException e) {
      Logger.logWarningWithThrowable("WatchFace", "get current watch face RemoteException: ", e);
    } catch (WearableException e) {
      Logger.logWarningWithThrowable("WatchFace", "get current watch face WearableException: ", e);
    }
    ComponentName current = null;
    if (item == null) {
      Logger.logError("WatchFace", "Could not retrieve the current watch face DataItem");
    } else {
      current = WatchFaceHelper.getWatchFaceComponent(item);
      Logger.logDebug("WatchFace", "Currently chosen watch face: " + current.getClassName()
          + " in package " + current.getPackageName());
    }
    return current;
  }

  /**
   * Returns a result with every field null if the task is cancelled before starting or the item
   * list cannot be read. A watch face item counts only when its authority matches nodeId, while
   * hidden items are collected from any node. If cancelled mid-loop, the partial lists are still
   * sorted by title and returned.
   */
  private WatchFaceInfoResult fetchWatchFaces(ComponentName currentChoice) {
    WatchFaceInfoResult result = new WatchFaceInfoResult();
    if (isCancelled()) {
      return result;
    }
    Iterable<DataItem> watchFaceItems = null;
    try {
      watchFaceItems = WearableManager.getInstance(context).getDataManager().getDataItems();
    } catch (RemoteException e) {
      Logger.logErrorWithThrowable("WatchFace", "fetchWatchFaceInfos, RemoteException", e);
    } catch (WearableException e) {
      Logger.logErrorWithThrowable("WatchFace", "fetchWatchFaceInfos, WearableException", e);
    }
    if (watchFaceItems == null) {
      Logger.logError("WatchFace", "Could not retrieve the watch face info DataItems");
      return result;
    }
    ArrayList<WatchFacePreviewInfo> infos = new ArrayList<WatchFacePreviewInfo>();
    ArrayList<ComponentName> hiddenWatchFaces = new ArrayList<ComponentName>();
    for (DataItem item : watchFaceItems) {
      if(isCancelled()) {
        break;
      }
      if(isForNodeId(item)){
        if(ComponentNames.isWatchFace(item)) {
          infos.add(buildPreviewInfo(item));
        }
      }
      if (ComponentNames.isHidden(item)) {
        // The hidden item carries its component in its own path, parsed as
        // "/segment/package/class".
        ComponentName watchface = ComponentNames.parseComponentName(item.getUri().getPath());
        hiddenWatchFaces.add(watchface);
      }
    }
    ListSortUtil.sortByKey(infos, new ListSortUtil.KeyProvider<WatchFacePreviewInfo>() {
      @Override
      public String getKey(WatchFacePreviewInfo t) {
        return t.title;
      }
    }, false);
    result.currentWatchFace = currentChoice;
    result.previews = infos;
    result.watchFaceComponents = hiddenWatchFaces;
    return result;
  }

  private boolean isForNodeId(DataItem item) {
    return WatchFaceHelper.matchesAuthority(item, this.nodeId);
  }

  @Override
  protected WatchFaceInfoResult doInBackground(Void... params) {
    return runInBackground(params);
  }

  @Override
  protected void onPostExecute(WatchFaceInfoResult result) {
    deliverResult(result);
  }

  /**
   * The current selection is read first and passed in, but fetchWatchFaces attaches it only on its
   * full path, so its early returns leave currentWatchFace null.
   */
  protected WatchFaceInfoResult runInBackground(Void... params) {
    ComponentName currentChoice = fetchCurrentComponent();
    return fetchWatchFaces(currentChoice);
  }

  /**
   * Called from onPostExecute on the UI thread. The receiver must match message code 1002 and cast
   * obj to WatchFaceInfoResult. Nothing is sent if the task is cancelled or the handler has been
   * collected.
   */
  protected void deliverResult(WatchFaceInfoResult result) {
    Handler handler = handlerRef.get();
    if (!this.isCancelled() && handler != null) {
      Message msg = handler.obtainMessage(1002);
      msg.obj = result;
      handler.sendMessage(msg);
    }
  }
}
