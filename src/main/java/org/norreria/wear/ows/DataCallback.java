package org.norreria.wear.ows;

/**
 * Callback of data operations.
 */
public interface DataCallback {
}
