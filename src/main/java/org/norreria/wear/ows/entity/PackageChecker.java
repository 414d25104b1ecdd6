package org.norreria.wear.ows.entity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether the wearable service package on this device is one to take events from: it must
 * be installed and enabled.
 */
public final class PackageChecker {
    private PackageChecker() {
    }

    public static boolean isTrusted(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
