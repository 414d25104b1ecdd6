/*
 * Holds one advertisement read from the JSON keys href, text and img; parseAds turns a JSON array
 * into a list with one Ad per element.
 */
package com.baidu.query.json.model;

import com.baidu.query.ErrorLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 */
public class Ad implements Serializable {

    /**
     * 广告链接地址
     */
    public String url;

    /**
     * 广告文字
     */
    public String text;

    /**
     * 广告图片地址
     */
    public String logoUrl;

    private Ad() {

    }

    /**
     * Fields are read in order with getString, so a missing key throws and is logged. That field
     * and the ones after it stay null.
     */
    private static Ad parseAd(JSONObject adObj) {
        Ad ad = new Ad();
        try {
            ad.url = adObj.getString("href");
            ad.text = adObj.getString("text");
            ad.logoUrl = adObj.getString("img");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

        return ad;
    }

    static ArrayList<Ad> parseAds(JSONArray jsonArray) {
        int len = jsonArray.length();
        ArrayList ads = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            JSONObject adObj = jsonArray.optJSONObject(i);
            // A non-object element still yields an empty Ad, keeping the list as long as the array
            // and its indexes aligned.
            ads.add(adObj != null ? parseAd(adObj) : new Ad());
        }
        return ads;
    }

    @Override
    public String toString() {
        return String.format("url=%s, text=%s, img=%s \n", this.url,this.text,this.logoUrl);

    }

}
