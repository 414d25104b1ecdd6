/*
 * Receives the result of an app list request: AppInfo entries on success, or a VolleyError on
 * failure.
 */
package com.baidu.wear.api;

import com.android.volley.VolleyError;
import com.baidu.wear.app.appstore.AppInfo;

import java.util.List;

public interface AppListCallback {
    public void onSuccess(List<AppInfo> appList);

    public void onError(VolleyError error);
}
