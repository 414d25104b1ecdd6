package org.norreria.wear.ows.common;

/**
 * Receives the result of a {@link PendingResult} on the client's looper.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
