package com.baidu.wear.ows;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The installed wearable service app's version ("" when it is not installed) and the version
 * code of its update the user chose to skip (-1 for none, preference "ows_ignored_version").
 */
public class OwsVersionInfo {
    public final String version;
    public final int versionCode;
    public final int ignoredVersion;

    private OwsVersionInfo(String version, int versionCode, int ignoredVersion) {
        this.version = version;
        this.versionCode = versionCode;
        this.ignoredVersion = ignoredVersion;
    }

    /** Read afresh on each call, since the service app may be installed or updated meanwhile. */
    public static OwsVersionInfo getInstance(Context context) {
        int ignored = PreferenceManager.getDefaultSharedPreferences(context).getInt("ows_ignored_version", -1);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(UpdateDownloader.OWS_PACKAGE, 0);
            return new OwsVersionInfo(info.versionName == null ? "" : info.versionName, info.versionCode, ignored);
        } catch (PackageManager.NameNotFoundException e) {
            return new OwsVersionInfo("", 0, ignored);
        }
    }
}
