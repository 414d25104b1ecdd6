/*
 * Opens the store app's detail and tab pages and fetches the app list for the grid. openDetail and
 * openTab read the installed store package's versionCode, which stays -1 when the package is
 * absent. They launch the native store screen only when that code reaches a minimum, and
 * otherwise, or when the native launch finds no activity, they open a web page. fetchAppInfos gets
 * the server reply through AppStoreRequests and hands the parsed apps to the callback. It then
 * saves the appmore block to default shared preferences, where openNativeTab and openWebTab read
 * the tab data and tab address on later calls.
 */
package com.baidu.wear.app.appstore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.wear.api.AppListCallback;
import com.baidu.wear.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreHelper {

    private static final String TAG = "AppStore";
    /**
     * The installed store's versionCode must reach these to get a native screen; detail pages and
     * tab pages have separate thresholds.
     */
    private static final int MIN_NATIVE_DETAIL_VERSION = 16785255;
    private static final int MIN_NATIVE_TAB_VERSION = 16785373;

    /**
     * The Activity form starts every page without FLAG_ACTIVITY_NEW_TASK, so the store or web page
     * opens in the caller's task.
     */
    public static void openDetail(Activity activity, String packageName, String url) {
        int storeVersionCode = -1;
        try {
            PackageManager manager = activity.getPackageManager();
            // Looks the store package up by name with no flags; only its versionCode is used.
            PackageInfo info = manager.getPackageInfo("com.baidu.appsearch", 0);
            storeVersionCode = info.versionCode;
            Logger.logDebug(TAG, "acme store version code:" + storeVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing store package leaves storeVersionCode at -1, below both thresholds, so the
            // web page opens.
            e.printStackTrace();
        }

        // E.g. a versionCode of 16785254 is one short and opens the web page; 16785255 or higher
        // tries the native screen.
        if (storeVersionCode < MIN_NATIVE_DETAIL_VERSION) {
            Logger.logDebug(TAG, "start detail web page");
            openWebDetail(activity, url);
        } else {
            try {
                openNativeDetail(activity, packageName);
                Logger.logDebug(TAG, "start detail native page");
            } catch (ActivityNotFoundException e) {
                // The package can be installed yet have no activity for the launch action; the web
                // page with the same url is then opened instead.
                e.printStackTrace();
                //if failed, call web page again
                Logger.logDebug(TAG, "start detail web page");
                openWebDetail(activity, url);
            }
        }
    }

    /**
     * The Context form is for callers without an activity. Every start it leads to adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a non-activity context;
     * the version check and fallback match the Activity form.
     */
    public static void openDetail(Context context, String packageName, String url) {
        int storeVersionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.baidu.appsearch", 0);
            storeVersionCode = info.versionCode;
            Logger.logDebug(TAG, "acme store version code:" + storeVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (storeVersionCode < MIN_NATIVE_DETAIL_VERSION) {
            Logger.logDebug(TAG, "start detail web page");
            openWebDetail(context, url);
        } else {
            try {
                openNativeDetail(context, packageName);
                Logger.logDebug(TAG, "start detail native page");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                //if failed, call web page again
                Logger.logDebug(TAG, "start detail web page");
                openWebDetail(context, url);
            }
        }
    }
    
    /**
     * Opens the store's tab listing, choosing native or web by the tab threshold instead of the
     * detail one.
     */
    public static void openTab(Context context) {
        int storeVersionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.baidu.appsearch", 0);
            storeVersionCode = info.versionCode;
            Logger.logDebug(TAG, "acme store version code:" + storeVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Versions between the two thresholds, e.g. 16785300, get the native detail page but the
        // web tab page.
        if (storeVersionCode < MIN_NATIVE_TAB_VERSION) {
            Logger.logDebug(TAG, "start detail web page");
            openWebTab(context);
        } else {
            try {
                openNativeTab(context);
                Logger.logDebug(TAG, "start tab native page");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                //if failed, call web page again
                Logger.logDebug(TAG, "start tab web page");
                openWebTab(context);
            }
        }
    }

    public static void openNativeTab(Context context) {
        // The tab description is the "tab" preference written by saveAppMore, or the built-in JSON
        // when that key was never stored; it is sent as a string extra without parsing.
        String tabInfo = PreferenceManager.getDefaultSharedPreferences(context).getString("tab",
                "{\"error_no\":0,\"message\":\"\",\"result\":{\"data\":{\"name\":\"手表\",\"pagetype\":0,\"content\":{\"board_101_750\":{\"name\":\"全部\",\"serial\":0,\"dataurl\":\"appsrv?native_api=1&action=duwear&pn=0&boardid=board_101_750\",\"filterinstalled\":false,\"sourcetype\":0,\"pagetype\":7},\"board_100_748\":{\"name\":\"表盘\",\"serial\":1,\"dataurl\":\"appsrv?native_api=1&action=duwear&pn=0&boardid=board_100_748\",\"filterinstalled\":false,\"sourcetype\":0,\"pagetype\":7},\"board_100_749\":{\"name\":\"工具\",\"serial\":2,\"dataurl\":\"appsrv?native_api=1&action=duwear&pn=0&boardid=board_100_749\",\"filterinstalled\":false,\"sourcetype\":0,\"pagetype\":7},\"board_102_747\":{\"name\":\"游戏\",\"serial\":3,\"dataurl\":\"appsrv?native_api=1&action=duwear&pn=0&boardid=board_102_747\",\"filterinstalled\":false,\"sourcetype\":0,\"pagetype\":7}}}}}");
        Intent intent = new Intent("com.baidu.appsearch.extinvoker.LAUNCH");
        // 0x0020 is FLAG_INCLUDE_STOPPED_PACKAGES, which exists from API level 12, so older
        // systems send the intent without it.
        if (Build.VERSION.SDK_INT >= 12) {
            intent.addFlags(0x0020);
        }
        // The extras name the caller by its own package and select the store function by a string
        // code; the tab path sends "33" with "tab" and "index", and the detail methods send "10"
        // with "pkg".
        intent.putExtra("id", context.getPackageName());
        intent.putExtra("backop", "0");
        intent.putExtra("func", "33");
        intent.putExtra("tab", tabInfo);
        intent.putExtra("index", 0);
        // Needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWebTab(Context context) {
        // Uses the "tabUrl" preference, or a built-in list page address when saveAppMore has not
        // stored one yet.
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("tabUrl",
            "http://market.example/#/list/soft/board_101_750/duwear");
        Logger.logDebug(TAG, "startWebTabPage url:" + url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * An ActivityNotFoundException thrown here reaches openDetail, which catches it and opens the
     * web page instead.
     */
    public static void openNativeDetail(Activity activity, String packagename) {
        Intent intent = new Intent("com.baidu.appsearch.extinvoker.LAUNCH");
        // include stopped packages
        intent.addFlags(0x0020);
        intent.putExtra("id", activity.getPackageName());
        intent.putExtra("backop", "0");
        intent.putExtra("func", "10");
        intent.putExtra("pkg", packagename);
        activity.startActivity(intent);
    }

    /**
     * Same extras as the Activity form; it also adds FLAG_ACTIVITY_NEW_TASK so that a non-activity
     * context can start it.
     */
    public static void openNativeDetail(Context context, String packagename) {
        Intent intent = new Intent("com.baidu.appsearch.extinvoker.LAUNCH");
        // include stopped packages
        intent.addFlags(0x0020);
        intent.putExtra("id", context.getPackageName());
        intent.putExtra("backop", "0");
        intent.putExtra("func", "10");
        intent.putExtra("pkg", packagename);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Lets the system pick the app that handles ACTION_VIEW for the detail url.
     */
    public static void openWebDetail(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
    
    public static void openWebDetail(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * Requests the app list and reports either the parsed apps or the Volley error to callback,
     * which may be null. Volley delivers both listeners on the main thread.
     */
    public static void fetchAppInfos(final Context context, final AppListCallback callback) {
        AppStoreRequests.requestAppList(context, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                Logger.logDebug(TAG, "getAppInfos obj:" + obj.toString());

                // A nonzero errno or a missing "apps" array yields an empty list, and onSuccess
                // still receives it.
                List<AppInfo> apps = parseAppList(obj);

                if (callback != null) {
                    callback.onSuccess(apps);
                }

                // Preferences are updated only after onSuccess returns, so code running inside the
                // callback still reads the previously stored tab data.
                AppMoreInfo more = parseAppMore(obj);
                if (more != null) {
                    saveAppMore(context, more);
                }
            }

            private List<AppInfo> parseAppList(JSONObject obj) {
                List<AppInfo> apps = new ArrayList<AppInfo>();

                // optInt gives 0 when "errno" is absent, so a reply without it is handled as a
                // success.
                int errno = obj.optInt("errno");
                if (errno == 0) {
                    JSONArray array = obj.optJSONArray("apps");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject appInfo = array.optJSONObject(i);
                        AppInfo info = new AppInfo();
                        // optString returns "" for a missing key, so freshly parsed apps have no
                        // null text fields.
                        info.setSname(appInfo.optString("sname"));
                        info.setIconUrl(appInfo.optString("icon"));
                        info.setDocid(appInfo.optString("docid"));
                        info.setPackageName(appInfo.optString("package"));
                        info.setUrl(appInfo.optString("detail_url"));
                        info.setIconSourceUrl(appInfo.optString("icon_source"));
                        apps.add(info);
                    }
                }

                return apps;
            }

            // Returns null unless the top-level errno is 0, "appmore" is an object, and that
            // object's own errno is 0; null makes onResponse skip saving.
            private AppMoreInfo parseAppMore(JSONObject obj) {
                AppMoreInfo appMore = null;

                int errno = obj.optInt("errno");
                Logger.logDebug(TAG, "errno:" + errno);
                if (errno == 0) {

                    JSONObject appmore = obj.optJSONObject("appmore");
                    if (appmore != null) {
                        Logger.logDebug(TAG, "getAppMore:" + appmore.toString());

                        // parse app more
                        int appmoreErrno = appmore.optInt("errno");
                        Logger.logDebug(TAG, "appmoreErrno:" + appmoreErrno);
                        if (appmoreErrno == 0) {
                            // Missing keys become "", and saveAppMore then writes those over any
                            // values stored earlier.
                            appMore = new AppMoreInfo();
                            appMore.webUrl = appmore.optString("web");
                            appMore.intentUrl = appmore.optString("intent");
                            appMore.tab = appmore.optString("tab");
                            appMore.tabUrl = appmore.optString("tab_url");
                        }
                    }
                }
                return appMore;
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

        });
    }

    /**
     * Writes the four appmore strings to default shared preferences; "tab" and "tabUrl" are the
     * keys openNativeTab and openWebTab read.
     */
    private static void saveAppMore(Context context, AppMoreInfo more) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("webTopicUrl", more.webUrl);
        editor.putString("nativeTopicUrl", more.intentUrl);
        editor.putString("tab", more.tab);
        editor.putString("tabUrl", more.tabUrl);
        // commit writes synchronously on the thread that delivered the response and returns a
        // success flag, which this code does not check.
        editor.commit();

        Logger.logDebug(TAG, "save address" + " webTopicUrl:" + more.webUrl + ", nativeTopicUrl:"
                + more.intentUrl + ", tab:" + more.tab + ", tabUrl:" + more.tabUrl);
    }

}
