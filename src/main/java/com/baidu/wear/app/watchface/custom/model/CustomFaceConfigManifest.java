/*
 * Holds a watch face's configuration manifest: the face's package, class and version, the resource
 * bundle name and version it uses, and its bar elements, with toString joining these into one
 * debug line.
 */
package com.baidu.wear.app.watchface.custom.model;

public class CustomFaceConfigManifest {

    public String watchfacePackage;
    public String watchfaceClass;
    public int watchfaceVersion;
    public String resourceName;
    public int resourceVersion;
    public CustomConfigBarElement[] barList;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // watchfacePackage is not part of this string.
        builder.append("watchfaceClass = ").append(watchfaceClass).append(", " +
                "watchfaceVersion = ").append(watchfaceVersion);
        builder.append("resourceName = ").append(resourceName).append(", " +
                "resourceVersion = ").append(resourceVersion);

        // A null barList leaves out the whole bar section.
        if (barList != null) {
            builder.append(", bar = ");
            for (CustomConfigBarElement item : barList) {
                builder.append(item.toString()).append("; ");
            }
        }

        return builder.toString();
    }
}
