package org.norreria.wear.ows;

import org.norreria.wear.ows.common.data.Freezable;

/**
 * An event that has occurred to a {@link DataItem}.
 */
public interface DataEvent extends Freezable<DataEvent> {
    /**
     * Returns the type of event that occurred to a {@link DataItem}.
     *
     * @return the event type.
     */
    int getType();

    /**
     * Get the {@link DataItem} of this event.
     *
     * @return the data item of this event.
     */
    DataItem getDataItem();
}
