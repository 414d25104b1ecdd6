/*
 * Keeps one Baidu LocationClient running for the app and forwards each fix to the wearable. Every
 * fix reaching LocationReceiver updates the stored coordinates and the H_LOC_APP web cookie,
 * except fixes of type 62. It then puts a data item under the location path with latitude,
 * longitude and the cookie read back. refreshLocation lets other code ask for an extra fix at most
 * once a minute, on top of the client's own scan interval.
 */
package com.baidu.wear.app.service;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.PathUtils;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.PutDataMapRequest;

public class LocationHelper {

    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new LocationReceiver();

    private static LocationHelper instance;
    private double longitude, latitude;
    private CookieManager cookieManager;

    private Context context;
    private long lastRequestTime = 0;

    /**
     * Synchronized lazy singleton: the first caller's application context is kept for the life of
     * the process, and later context arguments are ignored.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context.getApplicationContext());
        }

        return instance;
    }

    private LocationHelper(Context context) {
        this.context = context;

        locationClient = new LocationClient(this.context);
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09"); //设置返回的定位结果坐标系
        // The scan span is in milliseconds, so 1,800,000 ms means 30 minutes between automatic
        // fixes.
        option.setScanSpan(1800000); //设置发起定位请求的间隔
        option.setIsNeedAddress(true); //设置需要地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        locationClient.setLocOption(option);
        locationClient.start();

        // CookieSyncManager is created before the CookieManager is obtained, as platforms before
        // API 21 require; the manager is kept for getCookie.
        CookieSyncManager.createInstance(context.getApplicationContext());
        cookieManager = CookieManager.getInstance();
    }

    public void refreshLocation() {
        long time = System.currentTimeMillis();
        // Requests only when strictly more than 60,000 ms have passed; lastRequestTime starts at
        // 0, so the first call always requests.
        if (60 * 1000 < time - lastRequestTime) {
            locationClient.requestLocation();
            lastRequestTime = time;
        }
    }

    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;

            // location type 62 keeps the previous coordinates, and the cookie built from them
            if (62 != location.getLocType()) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                saveCookie(location, context);
            }

            // The cookie is read back for m.baidu.com, which the .baidu.com domain covers.
            String cookie = getCookie();
            // A data item is put on every callback, including type 62, so before the first usable
            // fix it carries 0.0 coordinates and whatever cookie is already stored.
            PutDataMapRequest request = PutDataMapRequest.create(PathUtils.buildPath("location", "/cookie/"));
            DataMap map = request.getDataMap();
            map.putDouble("LATITUDE", latitude);
            map.putDouble("LONGITUDE", longitude);
            map.putString("KEY_COOKIE_STR", cookie);
            // The put result is only logged; a failed put is not retried.
            WearableManager.getInstance(context).getDataManager().putDataItem(request.asPutDataRequest(), new DataResultCallback<DataItem>() {
                @Override public void onResult(ResultSupplier<DataItem> resultSupplier) {
                    Logger.logDebug("LocationHelper", "onComplete");
                }
            });

        }
    }

    private void saveCookie(BDLocation location, Context context) {
        if (context != null) {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie("www.baidu.com", "H_LOC_APP=" + buildCookieValue(location) + ";domain=.baidu.com;path=/;max-age=31449600;");
            syncManager.sync();
        }
    }
    /**
     * Builds the H_LOC_APP cookie value, with crd = #{longitude}_#{latitude}_#{radius}
     */
    private String buildCookieValue(BDLocation location) {
        JSONObject json = new JSONObject();

        try {
            // crd: #{longitude}_#{latitude}_#{radius}
            json.put("crd",
                    formatCoordinate(location.getLongitude())
                            + "_"
                            + formatCoordinate(location.getLatitude())
                            + "_"
                            + location.getRadius());

            json.put("cc", location.getCityCode());
            json.put("city", location.getCity());
            json.put("dist", location.getDistrict());
            json.put("street", location.getStreet());
            json.put("addr", location.getAddrStr());
            // t is the current millisecond time as a string, and tp is a fixed value.
            json.put("t", System.currentTimeMillis() + "");
            json.put("tp", "gl");

        } catch (JSONException e) {
            // On a JSON failure the fields put so far are still encoded and returned.
            Logger.logWarningWithThrowable("LocationHelper",
                    "location2String warn",
                    e);
        }

        return urlEncode(json.toString());
    }

    private static String formatCoordinate(double coordinate) {
        // BigDecimal(double) takes the exact binary value and rounds it half-up to six places;
        // e.g. 116.4 gives "116.400000".
        return new BigDecimal(coordinate).setScale(6,
                BigDecimal.ROUND_HALF_UP).toString();
    }

    private static String urlEncode(String urlString) {
        String encodedUrlString = urlString;
        try {
            // URLEncoder uses form encoding; the replacements then restore ( ) ' ! ~ and turn the
            // spaces it wrote as + into %20. A literal + was already encoded as %2B, so only
            // spaces change; e.g. "a b(c)" becomes "a%20b(c)". If encoding throws, the input is
            // returned unchanged.
            encodedUrlString = URLEncoder.encode(urlString, "UTF-8");
            encodedUrlString = encodedUrlString.replaceAll("\\%28", "(");
            encodedUrlString = encodedUrlString.replaceAll("\\%29", ")");
            encodedUrlString = encodedUrlString.replaceAll("\\+", "%20");
            encodedUrlString = encodedUrlString.replaceAll("\\%27", "'");
            encodedUrlString = encodedUrlString.replaceAll("\\%21", "!");
            encodedUrlString = encodedUrlString.replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return encodedUrlString;
    }

    public String getCookie() {
        if (cookieManager != null) {
            // Returns every cookie the CookieManager would send to m.baidu.com, so H_LOC_APP
            // appears together with any others stored for .baidu.com.
            return cookieManager.getCookie("http://m.baidu.com");
        } else {
            return null;
        }
    }
}
