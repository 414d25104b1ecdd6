package org.norreria.wear.ows.common;

import java.util.concurrent.TimeUnit;

/**
 * The result of an API call that may not have arrived yet: wait for it, or be called back.
 */
public interface PendingResult<R extends Result> {
    /** Blocks until the result arrives. Not to be called on the main thread. */
    R await();

    /** Blocks at most the given time; gives a {@link Status#TIMEOUT} result when it runs out. */
    R await(long time, TimeUnit unit);

    void setResultCallback(ResultCallback<R> callback);

    void cancel();

    boolean isCanceled();
}
