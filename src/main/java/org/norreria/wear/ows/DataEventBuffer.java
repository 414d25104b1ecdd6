package org.norreria.wear.ows;

import org.norreria.wear.ows.entity.DataEventRef;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.DataHolder;

/**
 *  A collection of {@link DataEvent} objects. Call {@link #release()} when done with it.
 */
public class DataEventBuffer
        extends org.norreria.wear.ows.common.data.DataBuffer
        implements org.norreria.wear.ows.common.Result {

    private final Status status;

    /**
     * Creates a data buffer from the DataHolder.
     *
     * @param dataHolder The DataHolder.
     */
    public DataEventBuffer(final DataHolder dataHolder) {
        super(dataHolder);
        // The status comes from the holder's status code at construction and does not change
        // afterwards.
        status = new Status(dataHolder.getStatusCode());
    }

    /**
     * Returns the column name used as the primary key.
     *
     * @return a String containing the name of this buffer's primary key column
     */
    @Override
    protected String getPrimaryKeyColumn() {
        // Rows are keyed by the data item path.
        return "path";
    }

    protected DataEvent getEvent(int index, int column) {
        // Each event is built on the shared holder at the given row and column, not copied out of
        // it.
        return new DataEventRef(dataHolder, index, column);
    }

    @Override
    protected Object createEntry(int index, int column) {
        return getEvent(index, column);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
