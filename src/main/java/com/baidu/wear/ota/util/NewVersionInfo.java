/*
 * Mutable holder for an available update: the device fields it was requested for, plus the package
 * location, size, checksum, change log and version. VersionPrefs writes each field under a key
 * starting with new_ and reads them back with empty-string or zero defaults, so a loaded instance
 * has no null fields even when nothing was saved. Setters store values as given, with no checks.
 */
package com.baidu.wear.ota.util;

public class NewVersionInfo {
    private String hw; // 硬件类型
    private String hwVersion; // 硬件版本
    private String model; // 产品Model
    private String softVersion; // 当前系统版本
    /**
     * Kept as an int rather than a boolean; it is stored with putInt and read back as 0 when
     * absent.
     */
    private int full; // 是否全包
    /**
     * Unlike WearRequestInfo's JSON constructor, nothing here sets this to the current time; it
     * only holds what a setter or the saved preference gives.
     */
    private long reqTime; // 请求时间
    private String versionType; // 版本类型

    private String packageUrl; // 升级包地址
    /**
     * Held as text, not a number, so it is saved with putString, and an unset size loads as the
     * empty string.
     */
    private String packageSize; // 升级包大小
    private String packageMd5; // 升级包MD5
    private String changeLog; // 版本变更记录
    private String packageVersion; // 升级包版本号

    private String managerVersion; // 表现层版本号
    private String ext1; // 扩展字段
    private String guid; // 手表唯一ID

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

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public String getPackageMd5() {
        return packageMd5;
    }

    public void setPackageMd5(String packageMd5) {
        this.packageMd5 = packageMd5;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    /**
     * Lists all fifteen fields and prints null fields as null; guid comes right after softVersion
     * rather than in declaration order.
     */
    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack.
        return "NewVersionInfo [mHw=" + hw + ", mHwVersion=" + hwVersion + ", mModel=" + model
                + ", mSoftVersion=" + softVersion + ", mGuid=" + guid + ", mFull=" + full
                + ", mReqTime=" + reqTime + ", mVersionType=" + versionType + ", mPackageUrl="
                + packageUrl + ", mPackageSize=" + packageSize + ", mPackageMd5=" + packageMd5
                + ", mChangeLog=" + changeLog + ", mPackageVersion=" + packageVersion
                + ", mManagerVersion=" + managerVersion + ", mExt1=" + ext1 + "]";
    }

}
