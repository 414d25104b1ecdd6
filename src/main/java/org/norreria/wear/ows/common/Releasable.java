package org.norreria.wear.ows.common;

/**
 * A result that holds resources until it is released.
 */
public interface Releasable {
    void release();
}
