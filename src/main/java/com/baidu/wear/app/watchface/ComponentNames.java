/*
 * Converts between watch face data item paths, ComponentName objects and string keys, and writes a
 * chosen watch face into the shared selection data item. parseComponentName reads the package and
 * class from a path's second and third segments. isHidden and isWatchFace classify items by the
 * first segment of their URI. requestWatchFaceChange reads the current selection item on a
 * background thread, overwrites its package and class keys, and puts it back. makeKey and
 * componentKey build the same "package_class" key, one from two strings and one from a
 * ComponentName.
 */
package com.baidu.wear.app.watchface;

import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * Simple helper for ComponentName conversions.
 */
public final class ComponentNames {

  /**
   * Expects a path shaped "/segment/package/class": the first slash after index 0 ends the first
   * segment, the next slash ends the package, and the rest is the class. For example
   * "/watch_face_hidden/com.foo/com.foo.Face" gives package "com.foo" and class "com.foo.Face".
   * With only "/a/b", slash2 is -1 and substring throws StringIndexOutOfBoundsException.
   */
  public static ComponentName parseComponentName(String path) {
    final int slash1 = path.indexOf('/', 1);
    final int slash2 = path.indexOf('/', 1 + slash1);
    return new ComponentName(path.substring(slash1 + 1, slash2), path.substring(1 + slash2));
  }

  /**
   * Returns whether the DataItem marks a watch face as hidden.
   */
  public static boolean isHidden(DataItem item) {
    return PathUtils.hasFirstSegment(item.getUri(), "watch_face_hidden");
  }

  /**
   * Returns whether the DataItem describes an available watch face.
   */
  public static boolean isWatchFace(DataItem item) {
    return PathUtils.hasFirstSegment(item.getUri(), "watch_face");
  }

  /**
   * A null on either side returns false instead of throwing; TextUtils.equals treats two null
   * names as equal.
   */
  public static boolean isSameComponent(ComponentName left, ComponentName right) {
    return right != null && left != null
        && TextUtils.equals(right.getPackageName(), left.getPackageName())
        && TextUtils.equals(right.getClassName(), left.getClassName());
  }

  /**
   * Asynchronously requests that the watch face represented by the supplied component become the
   * current watch face, by updating the values in the watch face selection data item.
   */
  public static void requestWatchFaceChange(final ComponentName component) {
    // The read and the put run on AsyncTask's shared serial executor, so the calling thread, often
    // the UI thread, does not wait for the data layer.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        final String currentPath = PathUtils.buildPath("watch_face_select", "/current");
        Context context = WearApplication.getInstance().getApplicationContext();
        try {
          DataItem item =
              WearableManager.getInstance(context).getDataManager().getDataItem(currentPath);
          // Starting from the existing item keeps any other keys already stored in the selection
          // map. Only when no item exists yet is a fresh request created at the same path.
          PutDataMapRequest builder =
              (item != null ) ? PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(item))
                  : PutDataMapRequest.create(currentPath);
          DataMap config = builder.getDataMap();
          config.putString("KEY_WATCH_FACE_PACKAGE", component.getPackageName());
          config.putString("KEY_WATCH_FACE_CLASS", component.getClassName());
          WearableManager.getInstance(context).getDataManager().putDataItemBlocking(builder.asPutDataRequest());
        } catch (RemoteException e) {
          Logger.logWarningWithThrowable("WatchFace", "requestChangeWatchface, RemoteException", e);
        } catch (WearableException e) {
          Logger.logWarningWithThrowable("WatchFace",
              "requestChangeWatchface, WearableException", e);
        }
      }
    });
  }

  /**
   * Both methods produce the same form, e.g. "com.foo_com.foo.Face", so a key from makeKey matches
   * the componentKey of the same component.
   */
  public static String makeKey(String packageName, String className) {
    return packageName + "_" + className;
  }

  public static String componentKey(ComponentName componentName) {
    return componentName.getPackageName() + "_" + componentName.getClassName();
  }
}
