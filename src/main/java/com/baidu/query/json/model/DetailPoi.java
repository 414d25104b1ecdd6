/*
 * Extends the base number info with ads, an official id, coordinates and coupons, each parsed only
 * when its key holds the expected JSON type.
 */
package com.baidu.query.json.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 号码详情
 */
public class DetailPoi extends Poi {
    /**
     * 广告
     */
    public ArrayList<Ad> ads;
    /**
     * 官方POI的ID
     */
    public String official;
    /**
     * 经纬度
     */
    public Geo geo;
    /**
     * 优惠信息
     */
    public ArrayList<Coupon> coupons;

    public DetailPoi parseDetail(JSONObject json) {
        // 解析data的基本信息
        super.parseJson(json);
        // optJSONArray returns null both for a missing key and for a non-array value, so either
        // case leaves ads null.
        if (json.optJSONArray("ad") != null) {
            this.ads = Ad.parseAds(json.optJSONArray("ad"));
        }
        if (json.has("official")) {
            this.official = json.optString("official");
        }
        if (json.optJSONObject("geo") != null) {
            this.geo = Geo.parseGeo(json.optJSONObject("geo"));
        }
        if (json.optJSONArray("coupon") != null) {
            this.coupons = Coupon.parseCoupons(json.optJSONArray("coupon"));
        }
        return this;
    }

    @Override
    public Poi parseJson(JSONObject json) {
        return parseDetail(json);
    }

    @Override
    public String toString() {
        return String.format("poi:[%s], ads:[%s], geo:[%s], official:[%s], coupons:[%s]",super.toString()
                ,this.ads, this.geo, this.official,this.coupons);

    }
}
