/*
 * Adds coupons to the base POI fields for search results; parseSearchList builds one new SearchPoi
 * per array element.
 */
package com.baidu.query.json.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询一个信息的列表
 */
public class SearchPoi extends Poi {
    /**
     * 优惠信息
     */
    public ArrayList<Coupon> coupons;

    public SearchPoi parseSearch(JSONObject json) {
        // super is required here, because parseJson is overridden to call parseSearch.
        super.parseJson(json);
        if (json.has("coupon")) {
            this.coupons = Coupon.parseCoupons(json.optJSONArray("coupon"));
        }
        return this;
    }

    /**
     * Each element gets its own new SearchPoi, so the receiver's fields are untouched. Elements
     * that are not objects are skipped, which can leave a shorter list.
     */
    public ArrayList<SearchPoi> parseSearchList(JSONArray jsonArray) {
        int len = jsonArray.length();
        ArrayList<SearchPoi> pois = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            try {
                pois.add(new SearchPoi().parseSearch(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pois;
    }

    @Override
    public Poi parseJson(JSONObject json) {
        return parseSearch(json);
    }

    @Override
    public String toString() {
        return super.toString()+String.format("coupons = %s", this.coupons);
    }
}
