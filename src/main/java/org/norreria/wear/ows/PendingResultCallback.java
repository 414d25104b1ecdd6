package org.norreria.wear.ows;

/**
 * Callback of a pending result.
 */
public interface PendingResultCallback {
}
