package com.baidu.clientupdate.appinfo;

/**
 * STAND-IN for the client-update SDK (not served): asks the update server named by the
 * "clientupdate_url" preference for the newest version and downloads what it names.
 * App search hints: none here.
 */
public class AppSearchInfo {
}
