/*
 * Pairs one time style with the draw elements that belong to it.
 */
package com.baidu.wear.app.watchface.custom.model;

public class CustomFaceTimeStyleResource {

    public String timeStyle;

    public CustomFaceDrawElement[] resList;

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("timeStyle=").append(timeStyle);
        // A null or empty element list prints only the timeStyle part.
        if (resList != null && resList.length != 0){
            for (CustomFaceDrawElement item : resList){
                builder.append("element=").append(item.toString()).append(";");
            }
        }
        return builder.toString();
    }
}
