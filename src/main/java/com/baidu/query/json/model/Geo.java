/*
 * Holds a latitude and a longitude parsed from a JSON object with keys of the same names.
 */
package com.baidu.query.json.model;

import com.baidu.query.ErrorLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Geo implements Serializable {

    /**
     * 纬度
     */
    public double latitude;
    /**
     * 经度
     */
    public double longitude;

    private Geo() {

    }

    static Geo parseGeo(JSONObject geoObj) {
        Geo geo = new Geo();
        try {
            // If latitude is missing, neither value is set and both stay 0.0. If only longitude is
            // missing, latitude is kept.
            geo.latitude = geoObj.getDouble("latitude");
            geo.longitude = geoObj.getDouble("longitude");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

        return geo;
    }

    @Override
    public String toString() {
        return String.format("latitude=%s, longitude=%s",
                this.latitude, this.longitude);
    }
}
