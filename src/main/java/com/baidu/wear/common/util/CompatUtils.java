package com.baidu.wear.common.util;

import android.os.Build;

/**
 * What the platform the app runs on supports.
 */
public final class CompatUtils {
    private CompatUtils() {
    }

    /** Whether a contact's lookup uri can be queried directly, without resolving it first. */
    public static boolean supportsLookupUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
