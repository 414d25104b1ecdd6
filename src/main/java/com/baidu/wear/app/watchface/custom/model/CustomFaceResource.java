/*
 * Groups a named, versioned resource bundle with its per-time-style lists of draw elements, and
 * prints the whole tree through each nested toString.
 */
package com.baidu.wear.app.watchface.custom.model;

public class CustomFaceResource {

    public String resourceName;
    public int resourceVersion;
    public CustomFaceTimeStyleResource[] timeStyleResList;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("resourceName=").append(resourceName).append(","
        ).append("resourceVersion=").append(resourceVersion);
        // A null or empty style list adds nothing after the version.
        if (timeStyleResList != null && timeStyleResList.length != 0) {
            for (CustomFaceTimeStyleResource item : timeStyleResList) {
                builder.append("Style=").append(item.toString()).append(";");
            }
        }

        return builder.toString();
    }
}
