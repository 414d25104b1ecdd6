/*
 * Reads one row's columns from a DataHolder. The row's window index is looked up once in the
 * constructor and then passed, together with the row index, to each typed getter below.
 */
package org.norreria.wear.ows.common.data;

/**
 * One row of a {@link DataHolder}, read in place.
 */
public abstract class DataRow {
    protected final DataHolder dataHolder;
    protected final int rowIndex;
    private final int windowIndex;

    public DataRow(DataHolder dataHolder, int rowIndex) {
        this.dataHolder = dataHolder;
        this.rowIndex = rowIndex;
        this.windowIndex = dataHolder.getWindowIndex(rowIndex);
    }

    protected String getString(String column) {
        return dataHolder.getString(column, rowIndex, windowIndex);
    }

    protected int getInteger(String column) {
        return dataHolder.getInt(column, rowIndex, windowIndex);
    }

    protected byte[] getByteArray(String column) {
        return dataHolder.getBlob(column, rowIndex, windowIndex);
    }
}
