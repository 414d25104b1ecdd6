package com.baidu.wear.app.packagemanager;

import com.baidu.wear.common.mobileclient.PathUtils;

/**
 * Helper class providing methods to build and deserialize package manager paths
 */
public class PackageKeys {
    /** Data item path prefix for package entries */
    private static final String PREFIX = PathUtils.buildPath("package_manager", "/package/");


    /**
     * Creates a full data item path using the given package name
     * @param devicePackageName The package name to include in the path (i.e. "com.example.myapp").
     * @return The full data item path
     */
    public static String toKey(String devicePackageName) {
        // No validation is done. For any non-null name, fromKey(toKey(name)) returns that name.
        return PREFIX + devicePackageName;
    }

    /**
     * Parses a data item path to extract the embedded package name
     * @param key The data item path.
     * @return The package name extracted from the path, or {@code null} if there is no package name.
     */
    public static String fromKey(String key) {
        // A key equal to the prefix alone yields an empty string, not null.
        if (key == null || !key.startsWith(PREFIX)) {
            return null;
        }
        return key.substring(PREFIX.length());
    }
}
