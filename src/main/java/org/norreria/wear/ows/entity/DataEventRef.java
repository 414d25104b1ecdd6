/*
 * Presents one row of a DataHolder as a DataEvent and reads values from the holder on each call.
 * getDataItem wraps the same holder and row in a DataItemRef, passing eventType as the third
 * argument, and snapshot or freeze copy the event into a DataEventCopy.
 */
package org.norreria.wear.ows.entity;

import org.norreria.wear.ows.DataEvent;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.common.data.DataHolder;
import org.norreria.wear.ows.common.data.DataRow;

public final class DataEventRef extends DataRow implements DataEvent {

    private final int eventType;

    public DataEventRef(DataHolder holder, int rowNum, int eventType) {
        super(holder, rowNum);
        this.eventType = eventType;
    }

    @Override public DataItem getDataItem() {
        return new DataItemRef(dataHolder, rowIndex, eventType);
    }

    @Override public int getType() {
        return getInteger("event_type");
    }

    public DataEvent snapshot() {
        return new DataEventCopy(this);
    }

    @Override public DataEvent freeze() {
        return snapshot();
    }
}
