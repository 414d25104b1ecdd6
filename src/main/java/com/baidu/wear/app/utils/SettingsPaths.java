/*
 * Constants for settings paths built with PathUtils.buildPath under "settings", plus helpers that
 * append a suffix after a slash.
 */
package com.baidu.wear.app.utils;

import android.net.Uri;

import com.baidu.wear.common.mobileclient.PathUtils;

public class SettingsPaths {

    public static final String homePath = PathUtils.buildPath("settings", "/home_info");

    public static final String managerPath = PathUtils.buildPath("settings", "/manager_info");

    public static final String rpcPath = PathUtils.buildPath("settings", "/rpc");

    public static final String wristGesturesPath = PathUtils.buildPath(
            "settings", "/wrist_gestures_enabled");

    public static final String settingsPath = PathUtils.buildPath("settings",
            "/com.baidu.wear.app.settings.SETTINGS");

    public static final String syncCompletedPath =
            PathUtils.buildPath("settings", "/sync_completed");

    /**
     * Typed Object, so buildAlwaysOnPath formats it with %s, which uses its string form.
     */
    public static final Object alwaysOnPath = PathUtils.buildPath("settings",
            "/com.baidu.wear.app.settings.SETTINGS_SCREEN_ALWAYS_ON");

    /**
     * Uses the wear scheme with syncCompletedPath as its path.
     */
    public static final Uri syncCompletedUri = new Uri.Builder().scheme(
            "wear").path(syncCompletedPath).build();

    public static int modeOff = 0;

    public static int modeOn = 1;

    /**
     * Copies modeOff's value when the class initializes; later writes to modeOff do not change it.
     */
    public static int modeDefault = modeOff;

    public static String buildSettingsPath(String settingsSuffix) {
        // A suffix of "x" yields settingsPath + "/x"; the suffix is not checked or escaped.
        return settingsPath + "/" + settingsSuffix;
    }

    public static String buildAlwaysOnPath(String alwaysOnPathSuffix) {
        return String.format("%s/%s", alwaysOnPath, alwaysOnPathSuffix);
    }

}
