package org.norreria.wear.ows.common.tasks;

/**
 * Completes a pending task with its result.
 */
public interface TaskCompleter<T> {
    void complete(T result);
}
