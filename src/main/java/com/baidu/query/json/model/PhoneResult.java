/*
 * Turns a response object keyed by phone number into PhoneResult entries. Each entry holds the
 * number, its raw JSON, and either parsed POI info or a user report. parseAll walks every key, and
 * parseFirst returns the first entry of that walk. create builds an empty result for a given
 * number.
 */
package com.baidu.query.json.model;

import com.baidu.query.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回一个号码的信息信息
 */
public class PhoneResult {
    /**
     * 号码
     */
    public String number;
    /**
     * 号码信息
     */
    public QueryPoi poi;
    /**
     * 标记信息
     */
    public Report reports;
    /**
     * json格式
     */
    public JSONObject json;

    public static PhoneResult create(String number) {
        PhoneResult result = new PhoneResult();
        result.number = number;
        return result;
    }

    /**
     * 返回第一个号码的信息
     *
     * @param resultJson
     */
    public static PhoneResult parseFirst(JSONObject resultJson) {
        // parseAll never returns null. null here means the object was empty, or its first value
        // failed to parse.
        ArrayList<PhoneResult> results = parseAll(resultJson);
        if (results == null || results.isEmpty()) {
            return null;
        }

        return results.get(0);
    }

    /**
     * 返回请求号码的信息
     *
     * @param resultJson
     * @return
     */
    public static ArrayList<PhoneResult> parseAll(JSONObject resultJson) {
        ArrayList<PhoneResult> results = new ArrayList<PhoneResult>();
        try {
            // For example, {"12345":{"poi":{...}}} yields one result with number 12345 and its poi
            // parsed by QueryPoi.
            Iterator<String> ite = resultJson.keys();
            while (ite.hasNext()) {
                PhoneResult phoneResult = new PhoneResult();
                phoneResult.number = ite.next();
                phoneResult.json = resultJson.getJSONObject(phoneResult.number);
                // poi wins over reports: reports are read only when there is no poi key, and then
                // only the first report is kept.
                if (phoneResult.json.has("poi")) {
                    phoneResult.poi = new QueryPoi().parseQuery(phoneResult.json.getJSONObject("poi"));
                } else if (phoneResult.json.has("reports")) {
                    JSONArray reportArray = phoneResult.json.optJSONArray("reports");
                    if (reportArray != null) {
                        phoneResult.reports = Report.parseReports(phoneResult.json.optJSONArray("reports"));
                    }

                }
                results.add(phoneResult);
            }
        } catch (JSONException e) {
            // A value that is not an object stops the loop, but the results parsed before it are
            // still returned.
            ErrorLogger.logException(e);
        }
        return results;
    }

    @Override
    public String toString() {
        return String.format("number:[%s],poi:[%s], report[%s]",
                this.number, this.poi, this.reports);
    }
}
