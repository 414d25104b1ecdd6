/*
 * Holds a credit score and the number of people behind it, parsed from the keys score and peoples.
 */
package com.baidu.query.json.model;

import com.baidu.query.ErrorLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用度
 */
public class Credit implements Serializable {

    /**
     * 信用度
     */
    public float score;
    /**
     * 参与人数
     */
    public int peoples;

    private Credit() {

    }

    static Credit parseCredit(JSONObject json) {
        Credit credit = new Credit();
        try {
            // score is read as a double and narrowed to float. If score is missing, neither field
            // is set and both stay 0.
            credit.score = (float) json.getDouble("score");
            credit.peoples = json.getInt("peoples");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return credit;
    }

    @Override
    public String toString() {
        return String.format("score=%s, people=%s", this.score, this.peoples);
    }
}
