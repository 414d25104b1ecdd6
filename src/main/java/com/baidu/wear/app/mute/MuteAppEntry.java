/*
 * Holds one synced watch app for the mute list: its package name, label text and icon asset, plus
 * a sort key and pinyin that are set later.
 */
package com.baidu.wear.app.mute;

import org.norreria.wear.ows.Asset;

public class MuteAppEntry {
    private String packageName;

    private String applicationInfo;

    private Asset icon;

    /**
     * Null until setSortKey is called. MuteAppComparator reads it, so it must be set before
     * sorting.
     */
    private String sortKey;

    private String label;

    private String pinyin;

    public MuteAppEntry(String packageName, String applicationInfo, Asset icon) {
        this.packageName = packageName;
        this.applicationInfo = applicationInfo;
        // the application info given is the app's label, which the list shows and sorts by
        this.label = applicationInfo;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationInfo() {
        return applicationInfo;
    }

    public Asset getIcon() {
        return icon;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only the label changes; getApplicationInfo keeps returning the value given at construction.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
