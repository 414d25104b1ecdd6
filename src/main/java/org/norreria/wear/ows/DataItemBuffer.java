package org.norreria.wear.ows;

import org.norreria.wear.ows.entity.DataItemRef;
import org.norreria.wear.ows.common.Status;
import org.norreria.wear.ows.common.data.DataHolder;

/**
 * A collection of {@link DataItem}.
 */
public class DataItemBuffer
        extends org.norreria.wear.ows.common.data.DataBuffer

        implements org.norreria.wear.ows.common.Result {

    private final Status status;

    /**
     * Creates a data buffer from the DataHolder.
     *
     * @param dataHolder The DataHolder.
     */
    public DataItemBuffer(DataHolder dataHolder) {
        super(dataHolder);
        // The status is read once from the holder's status code and stays fixed.
        status = new Status(dataHolder.getStatusCode());
    }

    /**
     * Returns the column name used as the primary key.
     *
     * @return a String containing the name of this buffer's primary key column
     */
    @Override
    protected String getPrimaryKeyColumn() {
        // Rows are keyed by the data item path, the same key as DataEventBuffer uses.
        return "path";
    }

    protected DataItem getDataItem(int index, int column) {
        // Each item is built on the shared holder at the given row and column, not copied out of
        // it.
        return new DataItemRef(dataHolder, index, column);
    }

    @Override
    protected Object createEntry(int index, int column) {
        return getDataItem(index, column);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
