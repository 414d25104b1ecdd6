/*
 * Holds one coupon read from the JSON keys href, text and img; parseCoupons maps a JSON array to a
 * list of coupons.
 */
package com.baidu.query.json.model;

import com.baidu.query.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class Coupon {
    /**
     * 链接地址
     */
    public String url;
    /**
     * 文字
     */
    public String text;
    /**
     * LOGO
     */
    public String logoUrl;

    private Coupon() {

    }

    /**
     * A missing key is logged and leaves that field and the later ones null. The partly filled
     * Coupon is still returned.
     */
    static Coupon parseCoupon(JSONObject couponObj) {
        Coupon coupon = new Coupon();
        try {
            coupon.url = couponObj.getString("href");
            coupon.text = couponObj.getString("text");
            coupon.logoUrl = couponObj.getString("img");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return coupon;
    }

    static ArrayList<Coupon> parseCoupons(JSONArray couponArray) {
        int len = couponArray.length();
        ArrayList<Coupon> coupons = new ArrayList<Coupon>(len);
        for (int i = 0; i < len; i++) {
            try {
                // Unlike Ad.parseAds, an element that is not an object is logged and skipped, so
                // the list can end up shorter than the array.
                coupons.add(parseCoupon(couponArray.getJSONObject(i)));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return coupons;
    }

    @Override
    public String toString() {
        return String.format("url=%s, text=%s, logoUrl=%s \n",
                this.url, this.text, this.logoUrl);
    }
}
