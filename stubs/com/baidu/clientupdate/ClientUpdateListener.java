package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;

import org.json.JSONObject;

/**
 * STAND-IN for the client-update SDK (not served): asks the update server named by the
 * "clientupdate_url" preference for the newest version and downloads what it names.
 * This hears a check: onFetched with the raw answer, then onCompleted; onError when the server
 * answers with an error, onException when it can't be reached.
 */
public abstract class ClientUpdateListener {
    public abstract void onFetched(JSONObject json);

    public abstract void onException(JSONObject json);

    public abstract void onCompleted(ClientUpdateInfo info, RecommandAppInfo recommandApps, AppSearchInfo searchInfo);

    public abstract void onError(JSONObject json);
}
