/*
 * Describes the watch that an update request is made for, filled either through setters or by
 * parsing a JSON string. The JSON constructor reads eight fields by fixed keys and stamps reqTime
 * with the current time; VersionPrefs saves and restores all ten fields.
 */
package com.baidu.wear.ota.util;

import org.json.JSONException;
import org.json.JSONObject;

public class WearRequestInfo {
    private String hw;
    private String hwVersion;
    private String model;
    private String softVersion;
    private String guid;
    /**
     * The explicit 0 matches the default loadWearInfo uses when the key is absent.
     */
    private int full = 0;
    private long reqTime;
    private String versionType;
    private String managerVersion;
    private String ext1;

    public WearRequestInfo() {

    }

    /**
     * getString and getInt throw when a key is missing, so reading stops at the first absent key
     * and earlier fields keep their values; for example, input with hw and hwv but no model leaves
     * model and every later string field null, full 0 and reqTime 0.
     */
    public WearRequestInfo(String jsonObj) {
        super();
        try {
            JSONObject jsonInfo = new JSONObject(jsonObj);
            this.hw = jsonInfo.getString("hw");
            this.hwVersion = jsonInfo.getString("hwv");
            this.model = jsonInfo.getString("model");
            this.softVersion = jsonInfo.getString("swv");
            this.guid =  jsonInfo.getString("sn");
            this.full = jsonInfo.getInt("full");
            this.versionType =  jsonInfo.getString("versionType");
            this.ext1 = jsonInfo.getString("ext1");
            // Set last, so a nonzero reqTime means every key parsed; managerVersion is never read
            // from JSON and stays null.
            this.reqTime = System.currentTimeMillis();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getHw() {
        return hw;
    }

    public void setHw(String hw) {
        this.hw = hw;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getFull() {
        return full;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public String getVersionType() {
        return versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    public String getManagerVersion() {
        return managerVersion;
    }

    public void setManagerVersion(String managerVersion) {
        this.managerVersion = managerVersion;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    @Override
    public String toString() {
        return "WearRequestInfo [mHw=" + hw + ", mHwVersion=" + hwVersion + ", mModel=" + model
                + ", mSoftVersion=" + softVersion + ", mGuid=" + guid + ", mFull=" + full
                + ", mReqTime=" + reqTime + ", mVersionType=" + versionType + ", mManagerVersion="
                + managerVersion + ", mExt1=" + ext1 + "]";
    }

}
