/*
 * Adds an ad list to the base POI fields; parseQuery fills both, and parseJson delegates to it.
 */
package com.baidu.query.json.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查询信息详情
 */
public class QueryPoi extends Poi {
    /**
     * 广告
     */
    public ArrayList<Ad> ads;

    public QueryPoi parseQuery(JSONObject json) {
        // This must stay super.parseJson, because this class's parseJson calls parseQuery.
        super.parseJson(json);
        if (json.has("ad")) {
            this.ads = Ad.parseAds(json.optJSONArray("ad"));
        }
        return this;
    }

    @Override
    public Poi parseJson(JSONObject json) {
        return parseQuery(json);
    }

    @Override
    public String toString() {
        return super.toString()+String.format(" ads=%s", this.ads);
    }
}
