/*
 * Holds an event's type and a frozen form of its data item, both taken once in the constructor.
 * snapshot and freeze return this same object, because it already holds fixed values.
 */
package org.norreria.wear.ows.entity;

import org.norreria.wear.ows.DataEvent;
import org.norreria.wear.ows.DataItem;

public class DataEventCopy implements DataEvent {
    private int    type;
    private DataItem dataItem;

    public DataEventCopy(DataEvent event) {
        this.type = event.getType();
        this.dataItem = event.getDataItem().freeze();
    }

    @Override public DataItem getDataItem() {
        return dataItem;
    }

    @Override public int getType() {
        return type;
    }

    public DataEvent snapshot() {
        return this;
    }

    @Override public DataEvent freeze() {
        return snapshot();
    }
}
