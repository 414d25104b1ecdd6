/*
 * Describes one downloadable watch face package: its name, version, download URL, the faces it
 * contains and whether it is installed.
 */
package com.baidu.wear.app.watchface.custom.model;

public class CustomWatchFaceManifest {
    public String packageName;
    public int packageVersion;
    public String packageDownUrl;
    public CustomWatchFaceInfo[] infos;
    public boolean isInstalled;
}
