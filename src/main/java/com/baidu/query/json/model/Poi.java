/*
 * Holds the base fields of a number's POI and fills them from JSON in parseJson. Subclasses reach
 * parseJson through super.parseJson from their own parse methods. Each field is set only when its
 * key is present, so absent keys leave earlier values in place.
 */
package com.baidu.query.json.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号码的基本信息
 */
public class Poi implements Serializable {

    /**
     * ID
     */
    public String id;
    /**
     * 机构名称
     */
    public String name;
    /**
     * 地址
     */
    public String address;
    /**
     * 用户状态
     */
    public int status;
    /**
     * POI可靠程度描述
     */
    public String source;
    /**
     * 机构LOGO
     */
    public String logoUrl;
    /**
     * 信用值
     */
    public Credit credits;
    /**
     * 机构电话
     */
    public String phone;
    /**
     * json格式
     */
    public JSONObject jsonData;

    protected Poi parseJson(JSONObject obj) {
        try {
            if (obj.has("id")) {
                this.id = obj.getString("id");
            }
            if (obj.has("name")) {
                this.name = obj.getString("name");
            }
            if (obj.has("address")) {
                this.address = obj.getString("address");
            }
            if (obj.has("status")) {
                // optInt gives 0 instead of throwing when status is not a number.
                this.status = obj.optInt("status");
            }
            if (obj.has("source")) {
                this.source = obj.optString("source");
            }
            if (obj.has("logourl")) {
                this.logoUrl = obj.optString("logourl");
            }
            if (obj.has("phone")) {
                JSONArray phones = obj.getJSONArray("phone");
                if (phones != null) {
                    // Only the number of the first phone entry is kept. An empty phone array
                    // throws here, which leaves credits and jsonData unset.
                    this.phone = phones.getJSONObject(0).getString("number");
                }
            }
            if (obj.has("credit")) {
                this.credits = Credit.parseCredit(obj.getJSONObject("credit"));
            }
            // This is assigned last, so it is set only when every earlier read succeeded.
            this.jsonData = obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return String.format("id=%s,name=%s,address=%s,status=%s,logoUrl=%s, source=%s ,credits=%s \n",
                this.id, this.name, this.address, this.status,this.logoUrl,this.source,this.credits).toString();

    }

}
