package org.norreria.wear.ows.common.data;

/**
 * An object backed by a buffer that can make a copy of itself which outlives the buffer.
 */
public interface Freezable<T> {
    T freeze();
}
