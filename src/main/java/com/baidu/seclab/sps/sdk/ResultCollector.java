/*
 * Gathers the risk lists that scan tasks report; every method locks the collector, so adds from
 * worker threads and reads don't interleave.
 */
package com.baidu.seclab.sps.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The risks the scan tasks found, together.
 */
final class ResultCollector {
    private final List results = new ArrayList();

    synchronized void clear() {
        results.clear();
    }

    synchronized void addResults(List found) {
        if (found != null)
            results.addAll(found);
    }

    synchronized List getResults() {
        // A copy, so the caller can walk it while tasks keep adding.
        return new ArrayList(results);
    }
}
