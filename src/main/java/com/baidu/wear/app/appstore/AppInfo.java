/*
 * Holds one store app as a LitePal row: its name, icon addresses, document id, detail page address
 * and package name. The response parser fills it, and the grid and the click handler read it. The
 * two Bitmap fields are kept in memory alongside the rest, and getView uses iconSourceBitmap when
 * sname is null. toString joins every field as name:value pairs for logging.
 */
package com.baidu.wear.app.appstore;

import android.graphics.Bitmap;

import org.litepal.crud.DataSupport;

public class AppInfo extends DataSupport {

    private String sname;
    private String iconUrl;
    private String iconSourceUrl;
    private String docid;
    private String url;

    /**
     * Package-private, so classes in this package can set these directly as well as through the
     * setters.
     */
    Bitmap iconBitmap;
    Bitmap iconSourceBitmap;

    /**
     * The fragment passes this to the native detail page; a cell whose package name is null
     * ignores taps.
     */
    private String packageName;

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconSourceUrl() {
        return iconSourceUrl;
    }

    public void setIconSourceUrl(String iconSourceUrl) {
        this.iconSourceUrl = iconSourceUrl;
    }

    public Bitmap getIconSourceBitmap() {
        return iconSourceBitmap;
    }

    public void setIconSourceBitmap(Bitmap iconSourceBitmap) {
        this.iconSourceBitmap = iconSourceBitmap;
    }

    @Override
    public String toString() {
        // Null fields print as "null", because StringBuilder.append writes that word for a null
        // String; the bitmaps print through their own toString.
        StringBuilder builder = new StringBuilder();
        builder.append("sname:");
        builder.append(sname);
        builder.append(", iconUrl:");
        builder.append(iconUrl);
        builder.append(", iconSourceUrl:");
        builder.append(iconSourceUrl);
        builder.append(", docid:");
        builder.append(docid);
        builder.append(", url:");
        builder.append(url);
        builder.append(", iconBitmap:");
        builder.append(iconBitmap);
        builder.append(", iconSourceBitmap:");
        builder.append(iconSourceBitmap);
        builder.append(", packageName:");
        builder.append(packageName);

        return builder.toString();
    }
}
