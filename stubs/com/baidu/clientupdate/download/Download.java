package com.baidu.clientupdate.download;

/**
 * STAND-IN for the client-update SDK (not served): asks the update server named by the
 * "clientupdate_url" preference for the newest version and downloads what it names.
 * This is one download: mSourceKey is its address, mSavedPath where it is saved.
 */
public class Download implements java.io.Serializable {
    public String mSourceKey;
    public String mSavedPath;
    public DownloadState state = DownloadState.DOWNLOADING;

    public DownloadState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Download{" + mSourceKey + ", " + state + "}";
    }
}
