package org.norreria.wear.ows.common.data;

import java.util.ArrayList;

/**
 * Copies the entries of a buffer before it is released.
 */
public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> frozen = new ArrayList<T>();
        for (E entry : iterable) {
            frozen.add(entry.freeze());
        }
        return frozen;
    }
}
