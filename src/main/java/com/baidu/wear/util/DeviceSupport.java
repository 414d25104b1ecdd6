package com.baidu.wear.util;

import android.content.Context;

import com.baidu.wear.ows.UpdateDownloader;

/**
 * Whether this phone can pair a watch: it needs the wearable service app.
 */
public class DeviceSupport {
    public static boolean isSupported(Context context) {
        return UpdateDownloader.isOwsInstalled(context);
    }
}
