package com.baidu.wear.app.watchface;

import android.content.ComponentName;

import java.util.List;

/**
 * Encapsulates information about installed watch face apps, and which watch face is currently
 * selected.
 */
public final class WatchFaceInfoResult {
  /** A list of display information for the available watch faces. */
  public List<WatchFacePreviewInfo> previews;
  /**
   * The ComponentName identifying the watch face that is recorded as being currently chosen.
   */
  public ComponentName currentWatchFace;
  /**
   * The watch faces to hide from the watch face picker.
   */
  public List<ComponentName> watchFaceComponents;
}
