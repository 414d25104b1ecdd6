/*
 * Callback for data items that are added or deleted.
 */
package com.baidu.wear.common.mobileclient;

public interface DataChangeListener {

    public void onDataItemAdded(org.norreria.wear.ows.DataItem item);

    public void onDataItemDeleted(org.norreria.wear.ows.DataItem item);
}
