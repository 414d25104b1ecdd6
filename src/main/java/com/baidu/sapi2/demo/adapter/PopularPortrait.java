package com.baidu.sapi2.demo.adapter;

/**
 * A popular portrait offered to the user: its image address, series and number, and whether it
 * is the user's own.
 */
public class PopularPortrait {
    private final String url;
    private final String series;
    private final int num;
    private final int myItem;

    public PopularPortrait(String url, String series, int num, int myItem) {
        this.url = url;
        this.series = series;
        this.num = num;
        this.myItem = myItem;
    }

    public String getUrl() {
        return url;
    }

    public String getSeries() {
        return series;
    }

    public int getNum() {
        return num;
    }

    public int getMyItem() {
        return myItem;
    }
}
