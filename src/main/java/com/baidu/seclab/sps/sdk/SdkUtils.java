package com.baidu.seclab.sps.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Helpers of the scan.
 */
public final class SdkUtils {
    /** The scan can run once it has a context. */
    public static boolean isReady(Context context) {
        return context != null;
    }

    /** Makes the working directory (when create is set) and tells whether it is there. */
    public static boolean prepareDirectory(Context context, String path, boolean create, int mode) {
        File dir = new File(path);
        return (create && dir.mkdirs()) || dir.isDirectory();
    }

    /** The value of key in the asset (a properties file), or "" without one. */
    public static String readAssetValue(Context context, String asset, String key) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(asset);
            properties.load(in);
            in.close();
        } catch (Exception e) {
            return "";
        }
        return properties.getProperty(key, "");
    }
}
