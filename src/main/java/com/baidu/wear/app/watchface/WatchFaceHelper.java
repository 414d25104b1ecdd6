package com.baidu.wear.app.watchface;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;

/**
 * Utility methods for watch face data items and companion configuration intents.
 */
public class WatchFaceHelper {

  private static final ColorMatrixColorFilter GRAYSCALE_FILTER = createGrayscaleFilter();

  /**
   * Creates an intent that may be used to start a companion configuration activity for the watch
   * face declared by the watch face's apk.
   *
   * @param watchFacePackage is the watch face's package name.
   * @param companionConfigAction is the companion configuration action declared by the watch face.
   * @return an intent to start the companion configuration activity
   */
  public static Intent createCompanionIntent(String watchFacePackage, String companionConfigAction) {
    // The category and setPackage together mean only activities in that one package that declare
    // the companion configuration category for this action can match.
    return new Intent(companionConfigAction)
        .addCategory("com.baidu.wear.app.watchface.category.COMPANION_CONFIGURATION")
        .setPackage(watchFacePackage);
  }

  /**
   * Extracts from the given DataItem, the ComponentName of the watch face that is associated with
   * it.
   *
   * @param item DataItem with data about a watch face.
   * @return the ComponentName to uniquely identify a watch face.
   */
  public static ComponentName getWatchFaceComponent(DataItem item) {
    // Both keys must be present in the item's DataMap, since ComponentName rejects a null package
    // or class name.
    DataMapItem dataMap = DataMapItem.fromDataItem(item);
    DataMap config = dataMap.getDataMap();
    return new ComponentName(config.getString("KEY_WATCH_FACE_PACKAGE"),
        config.getString("KEY_WATCH_FACE_ACTIVITY"));
  }

  private static ColorMatrixColorFilter createGrayscaleFilter() {
    ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);
    return new ColorMatrixColorFilter(matrix);
  }

  /**
   * Returns true if the watch face package has an activity that responds to the given config
   * action.
   */
  public static boolean hasCompanionActivity(
      Context context, String watchFacePackage, String action) {
    Intent intent = WatchFaceHelper.createCompanionIntent(watchFacePackage, action);
    PackageManager packageManager = context.getPackageManager();
    // Flags 0 applies no extra filtering, so any resolved activity counts and only an empty list
    // gives false.
    return !packageManager.queryIntentActivities(intent, 0).isEmpty();
  }

  public static boolean matchesAuthority(DataItem item, String authority) {
    // The item's URI must carry an authority, because equals is called on it directly; a null
    // authority argument gives false.
    return item.getUri().getAuthority().equals(authority);
  }
}
