/*
 * Records a user's choice for one element: its key, element type, resource path and colour, and
 * whether the second hand is hidden.
 */
package com.baidu.wear.app.watchface.custom.model;

public class SelectElementItem {

    public String key;
    public CustomConfigBarLayout.ElementItemType type;
    public String path;
    public int color;
    public boolean hideSecond;

    public SelectElementItem(String key, CustomConfigBarLayout.ElementItemType type, String path, int color) {
        this.key = key;
        this.type = type;
        this.path = path;
        this.color = color;
        // Every new item starts with the second hand shown.
        this.hideSecond = false;
    }
}
