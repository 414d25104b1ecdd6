/*
 * Sends the app list request through one shared Volley queue. The queue is created lazily on first
 * use and then kept in a static field. Every request is tagged "AppStore", so the group can be
 * handled together by tag. requestAppList issues a bodiless GET to the configured store address.
 */
package com.baidu.wear.app.appstore;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppStoreRequests {

    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        // The first caller's context builds the queue; contexts passed on later calls are not
        // used.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public static <T> void addRequest(Context context, Request<T> req) {
        req.setTag("AppStore");
        // Tagging before adding lets the whole group be cancelled through the queue's cancelAll
        // with the same tag.
        getRequestQueue(context).add(req);
    }

    public static void requestAppList(Context context, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // The store server: the "appstore_url" preference, else the app's default.
        String url = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("appstore_url", context.getString(com.baidu.wear.app.R.string.appstore_url));

        addRequest(context, new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // This map replaces the default headers, so the request sends only this
                // Content-Type entry.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        });
    }
}
