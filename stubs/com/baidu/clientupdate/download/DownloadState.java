package com.baidu.clientupdate.download;

/**
 * STAND-IN for the client-update SDK (not served): asks the update server named by the
 * "clientupdate_url" preference for the newest version and downloads what it names.
 */
public enum DownloadState {
    DOWNLOADING, PAUSE, CANCEL, FAILED, FINISH, UNKNOWN
}
