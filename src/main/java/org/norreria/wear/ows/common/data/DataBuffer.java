/*
 * Presents a DataHolder's rows as entries. The start row of every entry is found on first need and
 * cached. get turns an entry's start and the next start, or the total row count for the last
 * entry, into the arguments for the subclass's createEntry. The iterator walks positions through
 * getCount and get.
 */
package org.norreria.wear.ows.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import org.norreria.wear.ows.common.Releasable;

/**
 * The entries of a {@link DataHolder}. Consecutive rows with the same primary key form one entry,
 * made by {@link #createEntry(int, int)} from its first row and its row count. Call
 * {@link #release()} when done.
 */
public abstract class DataBuffer<T> implements Iterable<T>, Releasable {
    protected final DataHolder dataHolder;
    /**
     * Computed once by entryStarts() and reused for the rest of the buffer's life.
     */
    private ArrayList<Integer> entryStarts;

    protected DataBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    protected abstract String getPrimaryKeyColumn();

    protected abstract T createEntry(int firstRow, int rowCount);

    private ArrayList<Integer> entryStarts() {
        if (entryStarts == null) {
            entryStarts = new ArrayList<Integer>();
            String column = getPrimaryKeyColumn();
            String previous = null;
            for (int row = 0; row < dataHolder.getCount(); row++) {
                String key = dataHolder.getString(column, row, dataHolder.getWindowIndex(row));
                // A null key always starts a new entry, so null rows never merge. For example,
                // keys a, a, null, null, b give starts 0, 2, 3, 4.
                if (row == 0 || key == null || !key.equals(previous)) {
                    entryStarts.add(row);
                }
                previous = key;
            }
        }
        return entryStarts;
    }

    public int getCount() {
        // A null or closed holder reports zero entries without computing starts, so iteration over
        // it ends at once.
        return dataHolder == null || dataHolder.isClosed() ? 0 : entryStarts().size();
    }

    public T get(int position) {
        ArrayList<Integer> starts = entryStarts();
        int first = starts.get(position);
        // With starts 0 and 2 and five rows, get(1) passes first row 2 and row count 3.
        int next = position + 1 < starts.size() ? starts.get(position + 1) : dataHolder.getCount();
        return createEntry(first, next - first);
    }

    @Override
    public void release() {
        // A buffer made with a null holder has nothing to close.
        if (dataHolder != null) {
            dataHolder.close();
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int position;

            @Override
            public boolean hasNext() {
                return position < getCount();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(position++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
