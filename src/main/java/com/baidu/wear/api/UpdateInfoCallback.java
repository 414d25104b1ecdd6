/*
 * Receives client update results: parsed ClientUpdateInfo, or raw JSON for success and error
 * replies.
 */
package com.baidu.wear.api;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;

import org.json.JSONObject;

public interface UpdateInfoCallback {
    public void onUpdateInfo(ClientUpdateInfo clientUpdateInfo);
    public void onSuccess(JSONObject jsonObject);
    public void onError(JSONObject jsonObject);
}
