/*
 * Describes one element drawn on a custom face: its time mode, resource key, draw rule, type and
 * content, paint colour and size, rotation rule, size, position and drawing sequence, with
 * toString for debugging.
 */
package com.baidu.wear.app.watchface.custom.model;

public class CustomFaceDrawElement {

    public String timeMode;
    public String resTypeKey;
    public String drawRule;
    public String drawType;
    public String drawContent;
    public String paintColor;
    public String rotateRule;
    public int width;
    public int height;
    public int paintSize;
    public int drawSeq;
    public int startY;
    public int startX;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only five fields appear here, so position, size, paint and rotation never show up in
        // logs.
        builder.append("resTypeKey=").append(resTypeKey).append(","
        ).append("timeMode=").append(timeMode).append(","
        ).append("drawSeq=").append(drawSeq).append(","
        ).append("drawType=").append(drawType).append(","
        ).append("drawContent=").append(drawContent);
        return builder.toString();
    }
}
