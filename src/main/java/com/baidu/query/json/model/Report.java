/*
 * Holds one user report, its type id, count and description, read from the keys id, count and
 * name.
 */
package com.baidu.query.json.model;

import com.baidu.query.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户标记的信息
 */
public class Report {

    /**
     * 类型ID
     */
    public int id;
    /**
     * 次数
     */
    public int count;
    /**
     * 标记的描述
     */
    public String name;

    private Report() {

    }

    /**
     * Only the first element is parsed. An empty array, or a first element that is not an object,
     * returns null.
     */
    static Report parseReports(JSONArray reportArray) {
        if (reportArray.length() > 0) {
            try {
                return parseReport(reportArray.getJSONObject(0));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return null;
    }

    private static Report parseReport(JSONObject reportObj) {
        Report report = new Report();
        try {
            // A missing key is logged and leaves that field and the later ones at 0 or null.
            report.id = reportObj.getInt("id");
            report.count = reportObj.getInt("count");
            report.name = reportObj.getString("name");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

        return report;
    }

    @Override
    public String toString() {
        return String.format("id=%s, count=%s, name=%s", this.id, this.count, this.name);
    }
}
